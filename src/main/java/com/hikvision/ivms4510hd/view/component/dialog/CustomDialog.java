/*
 * Builds the app's common dialog from the common_dialog layout. Each constructor inflates the
 * layout and looks up its title, message, content area, buttons, button bar and divider, but does
 * not attach the layout to the window. The static Builder collects texts, listeners and flags. Its
 * create() or createCustomView() method then attaches the layout, shows or hides those views and
 * wires the buttons. After building, setMessage, setPositiveEnabled and setPositiveListener change
 * the live dialog, and NegativeClickListener reaches the public negativeListener field.
 */
package com.hikvision.ivms4510hd.view.component.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hikvision.ivms4510hd.R;

/**
 * 自定义对话框
 * 
 */
public class CustomDialog extends Dialog {

    private int theme = R.style.CustomDialogLightTheme;
    
    private boolean cancelable = true;
    
    private boolean canceledOnTouchOutside = true;
    
    private View contentView;
    
    public TextView titleView;
    private LinearLayout contentLayout;
    private TextView messageView;
    private Button positiveButton;
    public Button negativeButton;
    private LinearLayout buttonLayout;
    private LinearLayout dividerLayout;

    public CustomDialog(Context context) {
        super(context);
        initViews(context);
    }

    public CustomDialog(Context context, int theme) {
        super(context, theme);
        initViews(context);
    }
    
    /**
     * Inflates with no parent, so the layout's root parameters are not applied here; the Builder
     * supplies layout parameters when it attaches contentView.
     */
    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.common_dialog, null);

        titleView = (TextView) contentView.findViewById(R.id.dialog_title);
        contentLayout = (LinearLayout) contentView.findViewById(R.id.dialog_content);
        messageView = (TextView) contentView.findViewById(R.id.dialog_message);
        positiveButton = (Button) contentView.findViewById(R.id.dialog_positive_btn);
        negativeButton = (Button) contentView.findViewById(R.id.dialog_negative_btn);
        buttonLayout = (LinearLayout) contentView.findViewById(R.id.dialog_button_layout);
        dividerLayout = (LinearLayout) contentView.findViewById(R.id.dialog_divider_layout);
    }

    /**
     * Read at click time by the handler that setPositiveListener installs, so each call to that
     * method takes effect on the next click.
     */
    private OnClickListener positiveListener;
    /**
     * The Builder keeps its own negative listener and never copies it here, so this stays null
     * unless a caller assigns it directly, as NegativeClickListener expects.
     */
    public OnClickListener negativeListener;
    
    /**
     * 设置对话框positive按钮的监听器
     * 
     * @param listener
     *            监听器
     */
    public final void setPositiveListener(OnClickListener listener) {
        // Replaces whatever handler the Builder put on the positive button, including the default
        // dismiss, so the dialog stays open unless the new listener dismisses it.
        this.positiveListener = listener;
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                positiveListener.onClick(CustomDialog.this, DialogInterface.BUTTON_POSITIVE);
            }
        });
    }
    
    /**
     * 显示提示消息
     * 
     * @param messageStr
     *            消息
     */
    public final void setMessage(String messageStr) {
        messageView.setText(messageStr);
    }
    
    /**
     * 设置positive的使能
     * @param enable 使能
     */
    public final void setPositiveEnabled(boolean enable) {
        // findViewById returns null when the layout lacks the id, so the enable call is skipped
        // rather than failing in that case.
        if (positiveButton != null) {
            positiveButton.setEnabled(enable);
        }
    }

    /**
     * 公共对话框创建类
     * 
     */
    public static class Builder {
        private Context context;
        public String title;
        public String message;
        /**
         * Passed to the CustomDialog constructor by both create methods; it is public so callers
         * can change it before building.
         */
        public int theme = R.style.CustomDialogLightTheme;
        private String positiveText;
        private String negativeText;
        private OnClickListener positiveListener;
        private OnClickListener negativeListener;
        public boolean cancelable = true;
        public boolean canceledOnTouchOutside = true;
        /**
         * create() uses this only when message is null, while createCustomView() uses it whenever
         * it is set.
         */
        public View customView;
        public OnDismissListener dismissListener;
        
        /**
         * Builder构造方法
         * 
         * @param context
         *            上下文
         */
        public Builder(Context context) {
            this.context = context;
        }

        /**
         * 设置title
         * 
         * @param titleId
         *            字符串资源id
         * @return builder
         */
        public final Builder setTitle(int titleId) {
            this.title = (String) context.getText(titleId);
            return this;
        }

        /**
         * 设置消息
         * 
         * @param messageId
         *            字符串资源id
         * @return builder
         */
        public final Builder setMessage(int messageId) {
            this.message = (String) context.getText(messageId);
            return this;
        }

        /**
         * 设置positive按钮
         * 
         * @param positiveTextId
         *            字符串资源id
         * @param listener
         *            按钮监听器
         * @return builder
         */
        public final Builder setPositiveButton(int positiveTextId, OnClickListener listener) {
            this.positiveText = (String) context.getText(positiveTextId);
            this.positiveListener = listener;
            return this;
        }

        /**
         * 设置negative按钮
         * 
         * @param negativeTextId
         *            字符串资源id
         * @param listener
         *            按钮监听器
         * @return builder
         */
        public final Builder setNegativeButton(int negativeTextId, OnClickListener listener) {
            this.negativeText = (String) context.getText(negativeTextId);
            this.negativeListener = listener;
            return this;
        }
        
        /**
         * 创建公共对话框
         * 
         * @return 对话框
         */
        public final CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context, theme);
            // Attaches the inflated layout at full width and wrapped height before the individual
            // views are configured.
            dialog.addContentView(dialog.contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            dialog.titleView.setText(title);
            // A null title, or a blank one such as "  " that trims to length 0, centres the
            // message text.
            if (title == null || title.trim().length() == 0) {
                dialog.messageView.setGravity(Gravity.CENTER);
            }
            // Each button ends up in one of three states. With text and a listener, the listener
            // gets the click. With text but no listener, the click only dismisses. With no text,
            // the button is hidden and the other button takes the single-button background.
            if (positiveText != null) {
                dialog.positiveButton.setText(positiveText);
                if (positiveListener != null) {
                    dialog.positiveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                } else {
                    dialog.positiveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            dialog.dismiss();
                        }
                    });
                }
            } else {
                // With only a negative button set, the positive button is hidden here and the
                // negative one gets the single-button background. With neither set, both are
                // hidden and both get that background.
                dialog.positiveButton.setVisibility(View.GONE);
                dialog.negativeButton.setBackgroundResource(R.drawable.common_dialog_single_btn_selector);
            }
            if (negativeText != null) {
                dialog.negativeButton.setText(negativeText);
                if (negativeListener != null) {
                    dialog.negativeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                } else {
                    dialog.negativeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            dialog.dismiss();
                        }
                    });
                }
            } else {
                dialog.negativeButton.setVisibility(View.GONE);
                dialog.positiveButton.setBackgroundResource(R.drawable.common_dialog_single_btn_selector);
            }

            // A message takes priority. A custom view is placed only when no message was set, and
            // it replaces every child of the content area.
            if (message != null) {
                dialog.messageView.setText(message);
            } else if (customView != null) {
                dialog.contentLayout.removeAllViews();
                dialog.contentLayout.addView(customView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // A null dismissListener leaves the dialog with no dismiss listener.
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.setCancelable(cancelable);
            dialog.setOnDismissListener(dismissListener);
            
            // Sets the same inflated view as the window content after all views have been
            // configured.
            dialog.setContentView(dialog.contentView);
            return dialog;
        }

        /**
         * 创建仅显示自定义view的对话框，标题、消息和按钮均隐藏。
         * 
         * @return 对话框
         */
        public final CustomDialog createCustomView() {
            final CustomDialog dialog = new CustomDialog(context, theme);
            // Zero minimums let the window wrap the custom view instead of keeping the layout's
            // minimum size.
            dialog.contentView.setMinimumHeight(0);
            dialog.contentView.setMinimumWidth(0);
            dialog.addContentView(dialog.contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Only the content area can remain visible. Without a customView it is hidden as well,
            // which leaves an empty dialog.
            dialog.titleView.setVisibility(View.GONE);
            dialog.messageView.setVisibility(View.GONE);
            dialog.buttonLayout.setVisibility(View.GONE);
            dialog.dividerLayout.setVisibility(View.GONE);
            if (customView != null) {
                dialog.contentLayout.removeAllViews();
                dialog.contentLayout.addView(customView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                dialog.contentLayout.setVisibility(View.GONE);
            }
            // Only cancelable and the dismiss listener are applied here. This method does not use
            // canceledOnTouchOutside, the texts or the button listeners held by the Builder.
            dialog.setCancelable(cancelable);
            dialog.setOnDismissListener(dismissListener);
            
            return dialog;
        }
    }
    
}
