package com.hikvision.ivms4510hd.view.component.leftmenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hikvision.ivms4510hd.R;
import com.hikvision.ivms4510hd.view.model.IdLabel;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * @category 预案列表适配器
 */
public final class PlanListAdapter extends BaseAdapter
{

	private final LayoutInflater inflater;
	/**
	 * The caller's list is kept by reference; PlanMenu changes it in place and then calls
	 * notifyDataSetChanged.
	 */
	private final List<IdLabel> plans;

	/** Plans whose name row the user has selected. */
	private final Set<IdLabel> selectedPlans = new HashSet<IdLabel>();

	PlanItemListener itemListener;

	/**
	 * 构造器
	 * 
	 * @param context
	 *            Activity
	 * @param plans
	 *            预案列表
	 */
	public PlanListAdapter(Context context, List<IdLabel> plans)
	{
		this.plans = plans;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public final int getCount()
	{
		return plans.size();
	}

	@Override
	public final Object getItem(int position)
	{
		return plans.get(position);
	}

	@Override
	public final long getItemId(int position)
	{
		// The id is the position, so it changes whenever the list is reordered.
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		// 创建视图
		PlanItemHolder holder;
		if (convertView == null)
		{
			holder = new PlanItemHolder();
			convertView = inflater.inflate(R.layout.left_menu_plan_item, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.plan_name_textview);
			holder.invokeView = (ImageView) convertView.findViewById(R.id.plan_invoke_imageview);
			convertView.setTag(holder);
		}
		// 获取视图
		else
		{
			holder = (PlanItemHolder) convertView.getTag();
		}

		// 取出数据
		final IdLabel plan = plans.get(position);
		// 设置预案名称
		holder.nameView.setText(plan.title);
		// New listeners are attached on every bind, so a recycled row acts on its current plan.
		// The selected state is kept per plan and applied to the view on every bind.
		holder.nameView.setSelected(selectedPlans.contains(plan));
		holder.nameView.setOnClickListener(new OnClickListener()
		{

			@Override
			public final void onClick(View v)
			{
				boolean selected = !v.isSelected();
				v.setSelected(selected);
				if (selected)
				{
					selectedPlans.add(plan);
				}
				else
				{
					selectedPlans.remove(plan);
				}
			}
		});
		// 调用预案
		holder.invokeView.setOnClickListener(new OnClickListener()
		{

			@Override
			public final void onClick(View v)
			{
				// When no listener is set, invoke clicks are ignored.
				if (itemListener != null)
				{
					itemListener.onPlanInvoked(plan);
				}
			}
		});

		return convertView;
	}

	/**
	 * 将预案项布局的组件标记为PlanItemView
	 * 
	 */
	private final class PlanItemHolder
	{

		TextView nameView;
		ImageView invokeView;
	}

	interface PlanItemListener
	{
		public void onPlanInvoked(IdLabel planId);
	}
}
