package com.hikvision.ivms4510hd.view.videowall;

import android.content.DialogInterface;

import com.hikvision.ivms4510hd.configuration.CustomApp;

/**
 * Clears the busy flag however the logout dialog closes: cancel, confirm, or hideTitleDropdown.
 */
final class LogoutDismissListener implements DialogInterface.OnDismissListener {
    final VideoWallView2 videoWallView;

    LogoutDismissListener(VideoWallView2 videoWallView) {
        this.videoWallView = videoWallView;
    }

    /**
     * 注销弹窗消失后，将全局标志置为false
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        CustomApp.getInstance().busy = false;
    }
}
