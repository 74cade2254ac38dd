/*
 * Feeds a list in which every scene occupies two consecutive rows: an even row with its name and
 * playing state, and an odd row with a thumbnail that outlines the scene's windows. Each thumbnail
 * is scaled to fit the menu's width or height. The two row kinds are reported as separate view
 * types, so recycled views match their layout, and each holder stores itself as its view's tag.
 * Tapping a thumbnail passes its scene to OnSceneClickListener, which the owner assigns. The scene
 * list is held by reference, so the owner refreshes with notifyDataSetChanged.
 */
package com.hikvision.ivms4510hd.view.component.leftmenu;

import android.content.Context;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.hikvision.ivms4510hd.R;
import com.hikvision.ivms4510hd.entity.scene.Rect;
import com.hikvision.ivms4510hd.entity.scene.ResolutionRect;
import com.hikvision.ivms4510hd.entity.scene.SceneWindow;
import com.hikvision.ivms4510hd.entity.scene.SceneWindowEntity;
import com.hikvision.ivms4510hd.entity.scene.WallSceneInfo;
import com.hikvision.ivms4510hd.utils.LogUtil;
import com.hikvision.ivms4510hd.view.model.PreviewItem;
import com.hikvision.ivms4510hd.view.widgets.SceneView;

import java.util.ArrayList;
import java.util.List;

/**
 * 场景预览列表的适配器
 */
public final class ScenePreviewAdapter extends BaseAdapter {

	/**
	 * 缩略图操作回调接口
	 */
	public interface OnSceneClickListener {
		void onSceneClick(PreviewItem scene);
	}

	private Context context;
	private List<PreviewItem> scenes;

	/**
	 * Assigned by the owner after construction and called by every thumbnail tap.
	 */
	OnSceneClickListener listener;

	public ScenePreviewAdapter(Context context, List<PreviewItem> scenes) {
		this.context = context;
		this.scenes = scenes;
	}

	@Override
	public int getCount() {
		// Two rows per scene, so three scenes give six rows.
		return scenes.size() * 2;
	}

	@Override
	public Object getItem(int position) {
		// Only info rows map to a scene item; thumbnail rows return null.
		if (position % 2 == 0) {
			return scenes.get(position / 2);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// 0 for info rows and 1 for thumbnail rows, matching the two view types reported above.
		return position % 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position % 2 == 0) {
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.left_menu_scene_preview_info_item, null);
				// The holder stores itself as the view's tag in its constructor, and the next line
				// reads it back.
				new InfoViewHolder(convertView);
			}
			InfoViewHolder holder = (InfoViewHolder) convertView.getTag();
			PreviewItem scene = scenes.get(position / 2);
			if (scene != null) {
				holder.layout.setSelected(scene.enabled);
				holder.nameText.setText(scene.title);
				if (scene.enabled) {
					holder.playingIcon.setVisibility(View.VISIBLE);
				} else {
					holder.playingIcon.setVisibility(View.GONE);
				}
			}
		} else {
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.scene_image_area, null);
				new PreviewViewHolder(convertView);
			}
			PreviewViewHolder holder = (PreviewViewHolder) convertView
					.getTag();
			// Row 5, for example, shows scene (5 - 1) / 2 = 2, the same scene as info row 4.
			final PreviewItem scene = scenes.get((position - 1) / 2);
			if (scene != null) {
				// The click handler is rebound on every call, so a recycled thumbnail reports the
				// scene it now shows.
				holder.preview.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						listener.onSceneClick(scene);
					}
				});
				if (scene.previewInfo != null) {
					WallSceneInfo sceneInfo = scene.previewInfo.getWallSceneInfo();
					SceneView sceneView = holder.preview;
					// Any exception from missing wall or window data skips the rest of this update,
					// is logged, and clears the window outlines.
					try {
						Long width = sceneInfo.getWallRect().getWidth();
						Long heigth = sceneInfo.getWallRect().getHeigth();

						LogUtil.d("drawSceneWindow: width=" + width + ";height=" + heigth);
						int margin = context.getResources().getDimensionPixelSize(R.dimen.left_menu_search_box_margin_horizontal) * 2;
						int showWidth = 0;
						int showHeight = 0;
						int screenW = context.getResources().getDimensionPixelSize(R.dimen.left_menu_width);
						int screenH = context.getResources().getDimensionPixelSize(R.dimen.common_wait_view_size);
						// The longer wall side fills its fixed size and the other side keeps the
						// wall's aspect ratio: a 1920 x 1080 wall with a 300-pixel showWidth gets
						// showHeight = 1080 / 1920 * 300 = 168.75, truncated to 168.
						if (width > heigth) {
							showWidth = context.getResources().getDimensionPixelSize(R.dimen.left_menu_width) - margin;
							showHeight = (int) (heigth.floatValue() / width.floatValue() * showWidth);
						} else {
							// Walls that are square or taller than wide take a fixed height from
							// the child video height and scale the width instead.
							showHeight = context.getResources().getDimensionPixelSize(R.dimen.left_menu_child_video_height) - margin;
							showWidth = (int) (width.floatValue() / heigth.longValue() * showHeight);
						}
						FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) sceneView.getLayoutParams();
						lp.width = showWidth;
						lp.height = showHeight;
						sceneView.setLayoutParams(lp);
						List<RectF> list = new ArrayList<>();
						for (SceneWindowEntity window : sceneInfo.getSceneWindowList()) {
							SceneWindow sw2 = window.getSceneWindow();
							// Both coordinate modes are scaled the same way, each from its own
							// rect type; windows in any other mode get no outline.
							if (sw2.getWndOperateMode().equals("uniformCoordinate")) {
								Rect rect = sw2.getRect();
								// Window coordinates map from wall units to thumbnail pixels: on a
								// 1920-wide wall shown 300 wide, a window at x = 960 with width
								// 960 spans from left 150 to right 300.
								float left =  ((rect.getCoordinate().getX().floatValue() / width.longValue()) * showWidth);
								float right = (((rect.getCoordinate().getX().floatValue() + rect.getWidth().longValue()) / width.longValue()) * showWidth);
								float top = ((rect.getCoordinate().getY().floatValue() / heigth.longValue()) * showHeight);
								float bottom = (((rect.getCoordinate().getY().floatValue() + rect.getHeigth().longValue()) / heigth.longValue()) * showHeight);
								RectF wrect = new RectF(left, top, right, bottom);
								list.add(wrect);
							} else if (sw2.getWndOperateMode().equals("resolutionCoordinate")) {
								ResolutionRect rect = sw2.getResolutionRect();
								float left =  ((rect.getCoordinate().getX().floatValue() / width.longValue()) * showWidth);
								float right = (((rect.getCoordinate().getX().floatValue() + rect.getWidth().longValue()) / width.longValue()) * showWidth);
								float top = ((rect.getCoordinate().getY().floatValue() / heigth.longValue()) * showHeight);
								float bottom = (((rect.getCoordinate().getY().floatValue() + rect.getHeigth().longValue()) / heigth.longValue()) * showHeight);
								RectF wrect = new RectF(left, top, right, bottom);
								list.add(wrect);
							}
						}
						sceneView.setWindowPositions(list);
					} catch (Exception e) {
						LogUtil.e("drawSceneWindow exception: " + e);
						sceneView.windowPositions = null;
						sceneView.invalidate();
					}
				} else {
					// Clearing the positions and invalidating redraws the thumbnail without
					// outlines, which also removes outlines left over from the scene this recycled
					// view showed before.
					SceneView sceneView = holder.preview;
					sceneView.windowPositions = null;
					sceneView.invalidate();
				}
				// Highlights the thumbnail frame of the playing scene, mirroring the info row's
				// selected state.
				holder.container.setSelected(scene.enabled);
			}
		}
		return convertView;
	}

	/**
	 * 缩略图和操作区域的ViewHolder
	 */
	final class PreviewViewHolder {
		SceneView preview;
		View container;

		PreviewViewHolder(View view) {
			preview = (SceneView) view.findViewById(R.id.scene_preview_image);
			container = view.findViewById(R.id.container);
			view.setTag(this);
		}
	}

	/**
	 * 场景信息区域的ViewHolder
	 */
	final class InfoViewHolder {
		ImageView playingIcon;
		TextView nameText;
		View layout;

		InfoViewHolder(View view) {
			nameText = (TextView) view.findViewById(R.id.scene_name_textview);
			layout = view.findViewById(R.id.scene_group_layout);
			playingIcon = (ImageView) view
					.findViewById(R.id.scene_playing_imageview);
			view.setTag(this);
		}
	}

}
