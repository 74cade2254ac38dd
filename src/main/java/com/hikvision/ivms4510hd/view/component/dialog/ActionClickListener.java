/*
 * Forwards a view click to the action listener held by a DialogViews instance, reading it at click
 * time and skipping the call while it is null.
 */
package com.hikvision.ivms4510hd.view.component.dialog;

import android.view.View;

public final class ActionClickListener implements View.OnClickListener {
    final DialogViews dialogViews;

    public ActionClickListener(DialogViews dialog) {
    	this.dialogViews = dialog;
    }

    @Override
    public void onClick(View arg0) {
        if (dialogViews.listener != null) {
            dialogViews.listener.onAction();
        }
    }
}
