package com.hikvision.ivms4510hd.entity;

import android.view.TextureView;

import com.hikvision.ivms4510hd.configuration.a.CaptureConfig.CaptureType;
import com.hikvision.ivms4510hd.configuration.a.CaptureConfig.StreamType;

/**
 * <p><b>File：</b>StreamView.java </p>
 * <p><b>Title：</b>流 </p>
 */
public final class StreamView {

	/** 视频流的显示控件. */
	public TextureView view = null;

	/**
	 * Not set by the constructor, so it starts false.
	 */
	public boolean pending;

	/** 通道号. */
	public int channelIndex = -1;

	public int wallIndex = -1;

	/** 码流类型. */
	public StreamType streamType = StreamType.MAIN_STREAM;

	/** 是否启用了音频. */
	public boolean audioEnabled = false;

	public CaptureType displayType = CaptureType.OTHER;

	/**
	 * 带参构造函数.
	 * 
	 * @param view
	 * @param channel
	 * @param wall
	 * @param type
	 * @param display
	 * @param enable
	 */
	public StreamView(TextureView view, int channel, int wall, StreamType type, CaptureType display,
			boolean enable) {
		// channel and wall are stored as given. A different argument order would mix up
		// channelIndex and wallIndex.
		this.view = view;
		this.channelIndex = channel;
		this.wallIndex = wall;
		this.streamType = type;
		this.displayType = display;
		this.audioEnabled = enable;
	}
}
