/*
 * Interface for a preview player: attach a TextureView to get a PlayController, start on a
 * StreamView, stop, and read an integer state. The listener reports open, close, and finish with
 * success, error code and item.
 */
package com.hikvision.ivms4510hd.business.player;

import android.view.TextureView;

import com.hikvision.ivms4510hd.business.play.control.PlayController;
import com.hikvision.ivms4510hd.business.play.item.PlayItem;
import com.hikvision.ivms4510hd.entity.StreamView;

public interface PreviewPlayer {

	void setListener(PlayerListener listener);

	PlayController attachView(TextureView textureView);

	void start(StreamView stream);

	void stop();

	int getState();

	public interface PlayerListener {

		void onOpened();

		void onFinished(boolean success, int errorCode, PlayItem item);

		void onClosed();
	}
}
