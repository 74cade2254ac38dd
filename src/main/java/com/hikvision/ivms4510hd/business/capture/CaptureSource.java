package com.hikvision.ivms4510hd.business.capture;

import a.a.c_2;

import com.hikvision.ivms4510hd.entity.ChannelInfo;

import java.util.List;

/**
 * Capture source
 */
public interface CaptureSource {
  c_2<List<PlayerConfig>> startCaptures(List<ChannelInfo> objects);

  c_2 logoutAll();
}
