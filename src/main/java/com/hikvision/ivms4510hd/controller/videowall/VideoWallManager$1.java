/*
 * Gson TypeToken that holds the generic type List<PowerSwitchItem> for a VideoWallManager, so a
 * saved window list can be deserialized.
 */
package com.hikvision.ivms4510hd.controller.videowall;

import com.hikvision.ivms4510hd.view.centercontrol.PowerSwitchItem;

import java.util.List;

public final class VideoWallManager$1 extends com.google.gson.reflect.TypeToken<List<PowerSwitchItem>> {
    final VideoWallManager this$1;

    public VideoWallManager$1(VideoWallManager manager){
        super();
        this.this$1 = manager;
    }
}
