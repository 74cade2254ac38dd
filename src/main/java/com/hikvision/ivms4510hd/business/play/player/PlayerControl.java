/*
 * Controls a player: start it, decode key frames only, release it, read its last error.
 */
package com.hikvision.ivms4510hd.business.play.player;

/**
 *播放器控制接口
 */
public interface PlayerControl{

    boolean requestStart();

    boolean setDecodeKeyFrameOnly(boolean keyFrameOnly);

    void release();

    int getErrorCode();
}
