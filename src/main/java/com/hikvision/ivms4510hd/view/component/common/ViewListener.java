package com.hikvision.ivms4510hd.view.component.common;

/**
 * View Component 的listener的基类
 */
public interface ViewListener {

}
