/*
 * Routes stream packets for playback and live players into the PlayM4 port that BasePlayer
 * manages. The request type picks a mode; a packet whose data type equals that mode reopens the
 * player with the packet as header, and every other packet is pushed to the open port as stream
 * data. Nothing is passed on while the player is STOPPED.
 */
package com.hikvision.ivms4510hd.business.play.player;

import com.hikvision.ivms4510hd.business.preview.listener.StateListener;
import com.hikvision.ivms4510hd.business.preview.listener.StreamStatus;
import com.hikvision.ivms4510hd.business.play.request.LivePlayRequest;
import com.hikvision.ivms4510hd.business.play.request.PlayRequest;
import com.hikvision.ivms4510hd.business.play.request.PlaybackRequest;
import com.hikvision.ivms4510hd.utils.LogUtil;

import org.MediaPlayer.PlayM4.Player;

/**
 *录像回放和预览共有的播放功能
 */

public abstract class ChannelPlayer extends BasePlayer {
    /**
     * 0 by default, 1 for a PlaybackRequest, 2 for a LivePlayRequest; compared with each packet's
     * data type in onInputData.
     */
    private int mode = 0;
    /**
     * A StreamStatus to which subclasses pass the network handle once playback starts.
     */
    protected StateListener frameHandler = null;

    //Abstract Class ChannelPlayer的构造函数
    public ChannelPlayer(PlayRequest request) {
        super(request);
        this.frameHandler = new StreamStatus();
        if (request instanceof PlaybackRequest) {
            this.mode = 1;
        } else if (request instanceof LivePlayRequest) {
            this.mode = 2;
        }

        //这里只区分了两个模式：回放和直播
    }

    /**
     * Example in live mode 2: a type-2 packet closes any open port and reopens with that packet,
     * while a type-3 packet goes straight to inputData. On open failure the ready flag is cleared
     * and firstFrameLatch released, so a waiting start returns at once instead of after its
     * timeout.
     */
    @Override
    protected final void onInputData(int dataType, byte[] data, int size) {//父类里有这个
        if (BasePlayer.PlayState.STOPPED == this.playState) {

        } else {
            super.onInputData(dataType, data, size);
            if (this.mode == dataType) {
                if (-1 != this.playPort) {
                    this.closePlayer();//关闭播放器
                }
                if (!this.openPlayer(data, size)) {//打开播放器
                    LogUtil.e("流1");
                    this.setFrameReady(false);
                    if (this.firstFrameLatch.getCount() > 0L) {
                        this.firstFrameLatch.countDown();
                    }
                } else {
                    // Marks ready as soon as the open succeeds, before any frame has been
                    // displayed.
                    this.setFrameReady(true);
                }
            } else {
                Player.getInstance().inputData(this.playPort, data, size);
            }
        }
    }
}
