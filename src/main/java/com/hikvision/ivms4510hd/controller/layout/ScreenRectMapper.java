/*
 * Rescales a UI rectangle when the on-screen area it lives in changes size or position. Offsets
 * from the old area's top-left are scaled by the width and height ratios, rounded, and placed at
 * the new area's top-left.
 */
package com.hikvision.ivms4510hd.controller.layout;

import android.graphics.Rect;

import com.hikvision.ivms4510hd.entity.IntRect;
import com.hikvision.ivms4510hd.utils.LogUtil;

/**
 * 屏幕坐标映射器
 */
public class ScreenRectMapper
{
	private ScreenRectMapper()
	{
	}

	private static ScreenRectMapper instance = null;

	public static ScreenRectMapper getInstance()
	{
		if (null == instance)
		{
			synchronized (ScreenRectMapper.class)
			{
				if (null == instance)
				{
					instance = new ScreenRectMapper();
				}
			}
		}

		return instance;
	}

	/**
	 * 缩放控件坐标系
	 *
	 * @param oldRect   旧坐标
	 * @param newSize   新屏幕尺寸
	 * @param oldSize   旧屏幕尺寸
	 */
	public static IntRect scaleUiRect(IntRect oldRect, Rect newSize, Rect oldSize)
	{
		IntRect newRect;
		if (null == oldRect)
		{
			return null;
		}
		LogUtil.d("旧坐标 = " + oldRect);
		float widthRadio = (float) newSize.width() / (float) oldSize.width();
		float heightRadio = (float) newSize.height() / oldSize.height();
		LogUtil.i("屏幕区域宽高变化比：" + "widthRadio = " + widthRadio + " heightRadio = "
				+ heightRadio);
		int tx = oldRect.x - oldSize.left;
		int ty = oldRect.y - oldSize.top;
		int newX = Math.round(tx * widthRadio);
		int newY = Math.round(ty * heightRadio);
		int newWidth = Math.round(oldRect.width * widthRadio);
		int newHeight = Math.round(oldRect.height * heightRadio);
		newX += newSize.left;
		newY += newSize.top;
		newRect = new IntRect(newX, newY, newWidth, newHeight);
		LogUtil.d("新坐标 = " + newRect);
		return newRect;
	}
}
