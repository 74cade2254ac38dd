package com.hikvision.ivms4510hd.view.centercontrol;

/**
 * UDP frames sent to the central-control box when a key is released ("up"), indexed by key
 * number - 1 for keys 1 to 200. Each frame is two bytes: the key number and 0 (released).
 * KeyCodes.VALUES holds the matching press ("down") frames.
 */
public final class CreativeFrameTables {
    public static final byte[][] byteFramesFirst = new byte[200][];

    static {
        for (int i = 0; i < byteFramesFirst.length; i++) {
            byteFramesFirst[i] = new byte[]{(byte) (i + 1), 0};
        }
    }
}
