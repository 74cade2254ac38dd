/*
 * Lets the user edit an open value and a close value for a switch and passes both integers to a
 * ConfirmListener. Callers set openKeyValue and closeKeyValue before the first show so onCreate
 * can pre-fill the two fields. They must also set confirmListener before confirm is tapped.
 * Confirming parses the fields back into those same public fields and calls the listener without
 * dismissing. The listener can reject the values by setting a warning text and calling the
 * matching show method, and any edit to a field hides that field's warning again.
 */
package com.hikvision.ivms4510hd.view.component.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.hikvision.ivms4510hd.R;
import com.hikvision.ivms4510hd.utils.KeyboardUtil;

/**
 * 修改 或 新增 开关量键值 对话框
 */
public class ModifySwitchKeyValueDialog extends Dialog{

    private Button negativeButton;
    private Button positiveButton;
    private View contentView;
    EditText openKeyValueEdit;
    public EditText closeKeyValueEdit;
    TextView openKeyValueWarning;
    TextView closeKeyValueWarning;
    public int openKeyValue;
    public int closeKeyValue;

    /**
     * The warning methods use views that are looked up in onCreate, so they only work after the
     * dialog has been shown.
     */
    public final void showOpenKeyValueWarning() {
        openKeyValueWarning.setVisibility(View.VISIBLE);
    }

    public final void setOpenKeyValueWarning(int redId) {
        this.openKeyValueWarning.setText(redId);
    }

    public final void showCloseKeyValueWarning() {
        closeKeyValueWarning.setVisibility(View.VISIBLE);
    }

    public final void setCloseKeyValueWarning(int redId) {
        this.closeKeyValueWarning.setText(redId);
    }

    public ModifySwitchKeyValueDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        // 禁止触屏屏幕消失
        setCanceledOnTouchOutside(false);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            contentView = inflater.inflate(R.layout.dialog_modify_switch_key_value, null);
        }
        setContentView(contentView);
        negativeButton = (Button) contentView.findViewById(R.id.dialog_negative_btn);
        positiveButton = (Button) contentView.findViewById(R.id.dialog_positive_btn);
        openKeyValueEdit = (EditText) contentView.findViewById(R.id.switchOpenKeyValue);
        closeKeyValueEdit = (EditText) contentView.findViewById(R.id.switchCloseKeyValue);
        openKeyValueWarning = (TextView) contentView.findViewById(R.id.openKeyValueWarning);
        closeKeyValueWarning = (TextView) contentView.findViewById(R.id.closeKeyValueWarning);

        // Both values default to 0, so an unset value appears as "0". The cursor is then moved to
        // the end of each text so typing appends.
        closeKeyValueEdit.setText(String.valueOf(closeKeyValue));
        openKeyValueEdit.setText(String.valueOf(openKeyValue));
        openKeyValueEdit.setSelection(openKeyValueEdit.getText().length());
        closeKeyValueEdit.setSelection(closeKeyValueEdit.getText().length());

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtil.closeKeyboard(closeKeyValueEdit, getContext());
                dismiss();
            }
        });

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Empty text, and text that Integer.valueOf rejects such as "abc" or
                    // "3000000000" (beyond the int range), both become 0; "12" becomes 12.
                    if(openKeyValueEdit.getText().toString().isEmpty()){
                        openKeyValue = 0;
                    }else {
                        openKeyValue = Integer.valueOf(openKeyValueEdit.getText().toString());
                    }
                } catch (Exception e) {
                    openKeyValue = 0;
                }
                try {
                    if(closeKeyValueEdit.getText().toString().isEmpty()){
                        closeKeyValue = 0;
                    }else {
                        closeKeyValue = Integer.valueOf(closeKeyValueEdit.getText().toString());
                    }
                } catch (Exception e) {
                    closeKeyValue = 0;
                }

                // The results are written to the public fields before the call, so the listener
                // can read them there as well as from its arguments.
                confirmListener.onConfirm(openKeyValue, closeKeyValue);
            }
        });

        openKeyValueEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Hides the open-value warning on any edit, so a rejection stays visible only
                // until the user starts correcting the field.
                openKeyValueWarning.setVisibility(View.GONE);
            }
        });

        closeKeyValueEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                closeKeyValueWarning.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Called on every confirm tap with the parsed pair. The dialog stays open, so the listener
     * dismisses it once the values are accepted.
     */
    public ConfirmListener confirmListener;

    public interface ConfirmListener {
        void onConfirm(int openKeyValue, int closeKeyValue);
    }
}
