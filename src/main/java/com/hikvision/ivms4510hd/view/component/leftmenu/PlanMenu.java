/*
 * Drives the plan panel held by a BaseViewComponent: it loads plans into a list, moves the panel
 * between a collapsed and an expanded top margin, and shows a blocking "plan running" dialog over
 * a separate content view. The constructor wires the title click to the component's listener and
 * then collapses the panel, so it starts collapsed. setPlans copies plans into a list that the
 * adapter keeps reading. startPlan sets the application-wide busy flag, and only the dialog's stop
 * action clears it. Plan taps and the stop action reach a PlanViewListener through that listener.
 */
package com.hikvision.ivms4510hd.view.component.leftmenu;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hikvision.ivms4510hd.R;
import com.hikvision.ivms4510hd.configuration.CustomApp;
import com.hikvision.ivms4510hd.view.component.common.BaseViewComponent;
import com.hikvision.ivms4510hd.view.component.dialog.DialogViews;
import com.hikvision.ivms4510hd.view.component.dialog.ActionClickListener;
import com.hikvision.ivms4510hd.view.model.IdLabel;

import java.util.ArrayList;

/**
 * 预案界面
 */
public final class PlanMenu extends BaseViewComponent
{

	/**
	 * Owned by this menu and never replaced, so the adapter built over it in setPlans stays valid
	 * across later updates.
	 */
	private final ArrayList<IdLabel> plans;
	private TextView titleView;
	private ListView planListView;
	private DialogViews dialog;

	private View contentView;
	private View dialogContainer;
	private PlanListAdapter planAdapter;

	public boolean expanded;
	private int collapsedMargin;
	private int headerHeight;
	private final long animDuration;
	/**
	 * Set by startPlan; no method of this class clears it.
	 */
	public IdLabel runningPlan;

	/**
	 * 构造器
	 * 
	 * @param parent
	 *            父视图
	 * @param content
	 *            内容视图
	 */
	public PlanMenu(View parent, View content)
	{
		super(parent);

		// 初始化
		plans = new ArrayList<IdLabel>();
		collapsedMargin = 0;
		headerHeight = 0;
		animDuration = 1000;
		// Starting as expanded lets the collapse() call at the end of the constructor pass its
		// guard and apply the collapsed margin.
		expanded = true;
		runningPlan = null;
		contentView = content;

		// 初始化Views
		titleView = (TextView) view.findViewById(R.id.left_menu_plan_title_textview);
		planListView = (ListView) view.findViewById(R.id.left_menu_plan_listview);
		dialog = new DialogViews(contentView);
		dialogContainer = contentView.findViewById(R.id.planDialogContainer);

		// 添加事件监听器
		// 预案头部
		titleView.setOnClickListener(new OnClickListener()
		{

			@Override
			public final void onClick(View v)
			{
				if (listener != null)
				{
					((PlanViewListener) listener).onTitleClick();
				}
			}
		});

		// 初始化折叠的上边距
		int screenHeight = CustomApp.getInstance().screenInitConfig.screenHeight;
		int screenFact = CustomApp.getInstance().screenInitConfig.statusBarHeight;

		int titleHeigth = (int) context.getResources().getDimension(R.dimen.videowall_title_height);
		headerHeight = (int) context.getResources().getDimension(R.dimen.left_menu_header_height);

		// Example: screen 1200, status bar 50, title 100 and header 80 give 1200 - 50 - 100 - 160
		// = 890, so collapse() puts the top margin at 970 and expand() at 160.
		collapsedMargin = screenHeight - screenFact - titleHeigth - headerHeight * 2;

		collapse();
	}

	/**
	 * 开始执行预案
	 * 
	 * @param plan
	 */
	public final void startPlan(IdLabel plan)
	{
		// Stays true until the user stops the plan through the dialog; hiding the dialog does not
		// reset it.
		CustomApp.getInstance().busy = true;
		runningPlan = plan;
		// 设置文本
		StringBuilder sbMessage = new StringBuilder();

		sbMessage.append(plan.title).append("\n\n");
		sbMessage.append(context.getString(R.string.kPlanRunningDisableOperation));

		// 拦截对话框容器上的触摸事件
		dialogContainer.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public final boolean onTouch(View v, MotionEvent ev)
			{
				// Returning true consumes every touch on the container, which blocks the views
				// beneath it while the plan runs.
				return true;
			}
		});

		if (dialog != null)
		{
			dialogContainer.setVisibility(View.VISIBLE);
			// 标题
			dialog.titleView.setText(context.getString(R.string.kPlanRunning));
			// 信息
			dialog.messageView.setText(sbMessage.toString());
			// 停止按钮
			dialog.negativeButton.setText(R.string.kStopPlan);
			// 监听器
			dialog.listener = new DialogViews.ActionListener()
			{
				// 关闭
				@Override
				public final void onAction()
				{
					((PlanViewListener) listener).onStopPlan();
					// The busy flag is cleared only after the listener has been told to stop the
					// plan.
					CustomApp.getInstance().busy = false;
				}
			};
			dialog.negativeButton.setOnClickListener(new ActionClickListener(dialog));
		}
	}

	/**
	 * 设置预案列表
	 * 
	 * @param plans
	 *            预案列表
	 */
	public final void setPlans(ArrayList<IdLabel> plans)
	{
		// 更新预案列表
		this.plans.clear();
		// Copies the contents instead of keeping the caller's list, so later changes to the
		// caller's list do not reach the adapter until setPlans is called again.
		this.plans.addAll(plans);

		// 创建适配器
		if (planAdapter == null)
		{
			// Only the first call builds the adapter and its item listener; later calls go to the
			// else branch.
			planAdapter = new PlanListAdapter(context, this.plans);
			planListView.setAdapter(planAdapter);
			// 设置预案项事件监听
			planAdapter.itemListener = new PlanListAdapter.PlanItemListener()
			{

				@Override
				public final void onPlanInvoked(IdLabel plan)
				{
					// Only the plan's code is passed on, not its title.
					if (listener != null)
					{
						((PlanViewListener) listener).onPlanSelected(plan.code);
					}
				}
			};
		}
		// 更新适配器
		else
		{
			// The adapter already reads this.plans, so a change notice is enough to show the new
			// contents.
			planAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 展开
	 */
	public final void expand()
	{
		if (!expanded)
		{
			FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) view
					.getLayoutParams();
			// Two header heights from the top, matching the headerHeight * 2 already taken out of
			// collapsedMargin.
			params.topMargin = headerHeight * 2;
			view.setLayoutParams(params);
			expanded = true;
		}
	}

	/**
	 * 折叠
	 */
	public final void collapse()
	{
		if (expanded)
		{
			FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) view
					.getLayoutParams();
			// Example: with collapsedMargin 890 and headerHeight 80 this sets 970, leaving one
			// header height visible above the bottom edge.
			params.topMargin = collapsedMargin + headerHeight;
			view.setLayoutParams(params);
			expanded = false;
		}
	}

	/**
	 * 隐藏执行预案
	 */
	public final void hideDialog()
	{
		// Only hides the container; busy and runningPlan are left unchanged.
		if (dialog != null && dialogContainer.getVisibility() == View.VISIBLE)
		{
			dialogContainer.setVisibility(View.GONE);
		}
	}
}
