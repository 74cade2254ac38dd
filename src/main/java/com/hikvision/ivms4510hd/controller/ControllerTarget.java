package com.hikvision.ivms4510hd.controller;

// 控制器
public interface ControllerTarget {
}
