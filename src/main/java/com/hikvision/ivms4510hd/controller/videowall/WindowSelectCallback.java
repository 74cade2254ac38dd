/*
 * Callback that receives the index of a selected window.
 */
package com.hikvision.ivms4510hd.controller.videowall;

public interface WindowSelectCallback {
    void onWindowSelected(int i);
}
