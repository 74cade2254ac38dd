package com.hikvision.ivms4510hd.entity.model;

import com.a.a.a.c;

/**
 * min is a boxed Long, so it stays null when no value is set.
 */
public final class MinValue {
	@c(a = "@min")
	public Long min;
}
