package com.hikvision.ivms4510hd.entity;

/**
 * <p><b>File：</b>IntRect.java </p>
 * <p><b>Title：</b>IntRect.java </p>
 * <p><b>Description：</b>自定义的int型的精确矩形框数据结构.</p>
 */
public final class IntRect {

	/** 起点的X方向的值. */
	public int x = 0;

	/** 起点的Y方向的值. */
	public int y = 0;

	/** 宽度. */
	public int width = 0;

	/** 高度. */
	public int height = 0;

	/**
	 * 默认的无参构造函数.
	 */
	public IntRect() {}

	/**
	 * 根据传入的参数自定义矩形.
	 * 
	 * @param x : 起点X方向的值.
	 * @param y : 起点Y方向的值.
	 * @param width : 宽度.
	 * @param height : 高度.
	 */
	public IntRect(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/**
	 * 拷贝构造函数.
	 * 
	 * @param rect : 待拷贝的对象
	 */
	public IntRect(IntRect rect) {
		// A null rect gives an all-zero rectangle.
		this.copyFrom(rect);
	}

	/**
	 * 根据传入的int数组构建自定义矩形.
	 * 
	 * @param values : int数组[x,y,width,height]
	 */
	public IntRect(int[] values) {
		// Null gives an all-zero rectangle. A non-null array needs at least 4 elements, in the
		// order x, y, width, height.
		if (values == null) {
			this.clear();
		} else {
			this.x = values[0];
			this.y = values[1];
			this.width = values[2];
			this.height = values[3];
		}
	}

	/**
	 * 清空矩形.
	 */
	public void clear() {
		this.x = 0;
		this.y = 0;
		this.width = 0;
		this.height = 0;
	}

	/**
	 * 拷贝对象.
	 * 
	 * @param rect 待拷贝的对象.
	 */
	public void copyFrom(IntRect rect) {
		if (rect == null) {
			this.clear();
		} else {
			this.x = rect.x;
			this.y = rect.y;
			this.width = rect.width;
			this.height = rect.height;
		}
	}

	/**
	 * 对象相等的判断.
	 * 
	 * @param rect : 待判断的矩形
	 * @return boolean(true : 大小相等，false : 大小不等.)
	 */
	public boolean equalsRect(IntRect rect) {
		// Null gives false.
		return rect != null && this.x == rect.x
				&& this.y == rect.y && this.width == rect.width
				&& this.height == rect.height;
	}

	/**
	 * 大小包含的判断.
	 * @param rect 待判断的矩形
	 * @return boolean(true : 包含，false : 不包含)
	 */
	public boolean contains(IntRect rect) {
		// Inclusive on every edge, so a rectangle contains itself. Null gives false.
		return rect != null && this.x <= rect.x
				&& this.y <= rect.y
				&& this.x + this.width >= rect.x + rect.width
				&& this.y + this.height >= rect.y + rect.height;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append('[');
		builder.append(x);
		builder.append(' ');
		builder.append(y);
		builder.append(' ');
		builder.append(width);
		builder.append(' ');
		builder.append(height);
		builder.append(']');
		return builder.toString();
	}
}
