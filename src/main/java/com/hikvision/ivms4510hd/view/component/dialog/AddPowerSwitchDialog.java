/*
 * Shows a dialog for naming a new power switch. onCreate inflates the add_power_switch_dialog
 * layout, turns off cancelling by touches outside the window and restricts what can be typed into
 * the name field. The cancel button closes the soft keyboard and dismisses. The confirm button
 * closes the keyboard and passes the dialog to positiveListener, which reads nameEditText and
 * decides whether to dismiss. The views are only looked up in onCreate, so the name field and both
 * buttons exist only after the dialog has been shown once.
 */
package com.hikvision.ivms4510hd.view.component.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hikvision.ivms4510hd.R;
import com.hikvision.ivms4510hd.utils.KeyboardUtil;
import com.hikvision.ivms4510hd.utils.StringUtil;

/**
 * 电网开关-添加开关的对话框
 * 
 */
public class AddPowerSwitchDialog extends Dialog{

    private int theme = R.style.CustomDialogLightTheme;
    
    private boolean cancelable = true;
    
    private boolean canceledOnTouchOutside = true;
    
    private View contentView;
    
    private TextView titleView;
    private LinearLayout contentLayout;
    private Button positiveButton;
    private Button negativeButton;
    private LinearLayout buttonLayout;
    private LinearLayout dividerLayout;
    
    /**
     * Public so the confirm listener can read the entered name; it stays null until onCreate has
     * run.
     */
    public EditText nameEditText;

    /** 使用浅色对话框主题，参数值不参与构造 */
    public AddPowerSwitchDialog(Context context, byte marker) {
        super(context, R.style.CustomDialogLightTheme);
    }

    /**
     * Uses the platform's default dialog theme rather than the light theme that the other
     * constructor passes.
     */
    public AddPowerSwitchDialog(Context context) {
        super(context);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 加载布局
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 禁止触屏屏幕消失
        setCanceledOnTouchOutside(false);
        contentView = inflater.inflate(R.layout.add_power_switch_dialog, null);
        setContentView(contentView);
        
        titleView = (TextView) contentView.findViewById(R.id.dialog_title);
        contentLayout = (LinearLayout) contentView.findViewById(R.id.dialog_content);
        positiveButton = (Button) contentView.findViewById(R.id.dialog_positive_btn);
        negativeButton = (Button) contentView.findViewById(R.id.dialog_negative_btn);
        buttonLayout = (LinearLayout) contentView.findViewById(R.id.dialog_button_layout);
        dividerLayout = (LinearLayout) contentView.findViewById(R.id.dialog_divider_layout);
        
        this.nameEditText = (EditText) contentView.findViewById(R.id.powerSwitchName);
        
        // The filters run in array order, emoji first, then a 16-character cap; pasting 20
        // characters into an empty field keeps the first 16.
        InputFilter emojiFilter = StringUtil.getEmojiFilter();
        InputFilter lengthFilter = new InputFilter.LengthFilter(16);
        InputFilter[] filters = {emojiFilter, lengthFilter};
        nameEditText.setFilters(filters);
        
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	// The keyboard is closed first so it does not stay up after the field it belongs
            	// to is gone.
            	KeyboardUtil.closeKeyboard(nameEditText, getContext());
                dismiss();
            }
        });
        // 确定后不自动关闭对话框，由监听器决定
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	KeyboardUtil.closeKeyboard(nameEditText, getContext());
            	// positiveListener must be assigned before the first confirm tap, because it is
            	// called unconditionally; the dialog itself is passed along with
            	// DialogInterface.BUTTON_POSITIVE.
            	positiveListener.onClick(AddPowerSwitchDialog.this, DialogInterface.BUTTON_POSITIVE);
            }
        });
        
        
    }
    
    /** 确定按钮监听器 */
    public OnClickListener positiveListener;
}
