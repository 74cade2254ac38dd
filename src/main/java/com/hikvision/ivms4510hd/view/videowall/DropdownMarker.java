/*
 * Empty marker interface that declares no methods, so implementing it adds no behaviour.
 */
package com.hikvision.ivms4510hd.view.videowall;

public interface DropdownMarker {
}
