package com.hikvision.ivms4510hd.view.component.common;

/**
 * [简要描述]:监听回退健
 * [详细描述]:
 */
public interface OnBackspaceListener{
}
