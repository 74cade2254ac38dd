package com.hikvision.ivms4510hd.entity.model;

import com.a.a.a.c;

/**
 * Holds one id whose value sits in a nested MinValue. id is null until set.
 */
public final class IdContainer {
	@c(a = "id")
	public MinValue id;
}
