/*
 * Receives a wall's grid spec and wall number so the screen grid can be built.
 */
package com.hikvision.ivms4510hd.controller.mirror;

import com.hikvision.ivms4510hd.view.model.GridSpec;

public interface ScreenInfoCallback {
    void onScreenInfo(GridSpec data, int wallNo);
}
