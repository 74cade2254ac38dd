package com.hikvision.ivms4510hd.view.centercontrol;

/**
 * UDP frames sent to the central-control box when a key is pressed ("down"), indexed by key
 * number - 1 for keys 1 to 200. Each frame is two bytes: the key number and 1 (pressed).
 * CreativeFrameTables.byteFramesFirst holds the matching release ("up") frames.
 */
public final class KeyCodes {
    public static final byte[][] VALUES = new byte[200][];

    static {
        for (int i = 0; i < VALUES.length; i++) {
            VALUES[i] = new byte[]{(byte) (i + 1), 1};
        }
    }
}
