/*
 * Holds the title, message, content, button and divider views of an already inflated dialog
 * layout, finding each one by the shared dialog ids in the constructor. The nested ActionListener
 * is the callback that ActionClickListener calls on a click, and callers assign it through the
 * public listener field.
 */
package com.hikvision.ivms4510hd.view.component.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hikvision.ivms4510hd.R;

/**
 * 对话框布局中的视图组件
 * 
 */
public final class DialogViews {

	public TextView titleView;
	public TextView messageView;
	private int theme = R.style.CustomDialogLightTheme;
	private View rootView;
	private LinearLayout contentLayout;

	private Button positiveButton;
	public Button negativeButton;
	private LinearLayout buttonLayout;
	private LinearLayout dividerLayout;

	/**
	 * May stay null; ActionClickListener then ignores the click.
	 */
	public ActionListener listener;

	public DialogViews(View root) {
		rootView = root;
		titleView = (TextView) rootView.findViewById(R.id.dialog_title);
		contentLayout = (LinearLayout) rootView
				.findViewById(R.id.dialog_content);

		messageView = (TextView) rootView.findViewById(R.id.dialog_message);
		positiveButton = (Button) rootView
				.findViewById(R.id.dialog_positive_btn);
		negativeButton = (Button) rootView
				.findViewById(R.id.dialog_negative_btn);
		buttonLayout = (LinearLayout) rootView
				.findViewById(R.id.dialog_button_layout);
		dividerLayout = (LinearLayout) rootView
				.findViewById(R.id.dialog_divider_layout);
	}

	public interface ActionListener {
		public void onAction();
	}

}
