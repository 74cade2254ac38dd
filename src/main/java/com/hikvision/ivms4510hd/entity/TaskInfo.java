package com.hikvision.ivms4510hd.entity;

import java.io.Serializable;

/**
 * priority starts at -1; the fields without modifiers are package-private.
 */
public final class TaskInfo implements Serializable {
    public int priority = -1;
    public String url;
    public String tag;
    public int code;
    String title;
    String path;
    int type;
    public String message;
}
