/*
 * Routes a view click to the CustomDialog's public negativeListener as BUTTON_NEGATIVE, so that
 * field must be assigned before the first click.
 */
package com.hikvision.ivms4510hd.view.component.dialog;

import android.content.DialogInterface;
import android.view.View;

public final class NegativeClickListener implements View.OnClickListener {
    final CustomDialog dialog;

    public NegativeClickListener(CustomDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View arg0) {
        dialog.negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
    }
}
