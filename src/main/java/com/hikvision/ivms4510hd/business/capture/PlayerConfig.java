/*
 * Result of one channel's capture: errorCode stays -1 on success, and picturePath is set only
 * then.
 */
package com.hikvision.ivms4510hd.business.capture;

/**
 * player config
 *
 */
final public class PlayerConfig {
  public boolean success;
  public int channel;
  public int errorCode = -1;
  public String errorMessage;
  public String picturePath;
}
