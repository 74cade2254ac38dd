/*
 * Marker interface with no members.
 */
package com.hikvision.ivms4510hd.controller.videowall;

public interface VideoWallTag {
}
