/*
 * Results the presenter reports back: the wall's grid spec, the loaded areas, and the outcome of
 * each area save, keyed by database id.
 */
package com.hikvision.ivms4510hd.controller.virtualsplit;

import com.hikvision.ivms4510hd.view.model.GridSpec;
import com.hikvision.ivms4510hd.view.model.ViewState;

import java.util.ArrayList;

/**
 * 大屏虚拟分屏回调接口
 */
public interface VirtualSplitListener {
    void onScreenInfoLoaded(GridSpec spec, int wallNo);

    void onAreasLoaded(ArrayList<ViewState> areas);

    void onAreaUpdated(boolean ok, long id);
}
