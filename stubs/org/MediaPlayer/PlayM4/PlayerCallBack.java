// Stand-in for the vendor decoding player's callback interfaces
// (org.MediaPlayer.PlayM4.PlayerCallBack), which cannot be had. Only the members the app uses.
package org.MediaPlayer.PlayM4;

public class PlayerCallBack {

    public interface PlayerDisplayCB {
        void onDisplay(int port, byte[] data, int size, int width, int height, int frameNum, int type, int reserved);
    }
}
