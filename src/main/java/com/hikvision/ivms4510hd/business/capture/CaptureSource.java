/*
 * Contract for the capture backend: startCaptures turns channels into per-channel results, and
 * logoutAll releases the logins those captures left open.
 */
package com.hikvision.ivms4510hd.business.capture;

import io.reactivex.Observable;

import com.hikvision.ivms4510hd.entity.ChannelInfo;

import java.util.List;

/**
 * Capture source
 */
public interface CaptureSource {
  Observable<List<PlayerConfig>> startCaptures(List<ChannelInfo> objects);

  Observable logoutAll();
}
