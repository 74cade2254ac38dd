/*
 * Holds the ControllerTarget that subclasses use, set through setTarget.
 */
package com.hikvision.ivms4510hd.controller;

public class BaseController {

    protected ControllerTarget target;

    public final void setTarget(ControllerTarget target) {
        this.target = target;
    }
}
