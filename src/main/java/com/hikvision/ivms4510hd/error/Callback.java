/*
 * A single action with no arguments and no result, run through invoke.
 */
package com.hikvision.ivms4510hd.error;

public interface Callback {
    void invoke();
}
