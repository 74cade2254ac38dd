package com.hikvision.ivms4510hd.view.videowall;

import android.content.DialogInterface;

final class LogoutConfirmListener implements DialogInterface.OnClickListener {
    final VideoWallView2 videoWallView;

    LogoutConfirmListener(VideoWallView2 videoWallView) {
        this.videoWallView = videoWallView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Shows loading only when a listener is set. Dismissing afterwards also runs
        // LogoutDismissListener, which clears the busy flag.
        if (videoWallView.listener != null) {
            ((VideoWallView) videoWallView.listener).showLoading();
        }
        dialog.dismiss();
    }
}
