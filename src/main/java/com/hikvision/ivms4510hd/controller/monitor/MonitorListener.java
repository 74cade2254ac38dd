/*
 * Callback that receives each GridSpec produced by MonitorController.updateLayout.
 */
package com.hikvision.ivms4510hd.controller.monitor;

import com.hikvision.ivms4510hd.controller.ControllerTarget;
import com.hikvision.ivms4510hd.view.model.GridSpec;

public interface MonitorListener extends ControllerTarget {
    void onLayoutUpdated(GridSpec spec);
}
