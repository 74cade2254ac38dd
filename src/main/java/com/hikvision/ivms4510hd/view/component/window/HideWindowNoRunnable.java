/*
 * Runnable that hides a CoverWindowView's window-number label when run, suitable for posting to a
 * view or handler.
 */
package com.hikvision.ivms4510hd.view.component.window;

import android.view.View;

public final class HideWindowNoRunnable implements Runnable {
    final CoverWindowView view;

    public HideWindowNoRunnable(CoverWindowView winNoText) {
        this.view = winNoText;
    }

    public void run() {
        view.windowNoText.setVisibility(View.GONE);
    }
}
