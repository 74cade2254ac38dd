/*
 * Tells whether external storage is mounted. Any exception from the state query is treated as not
 * mounted.
 */
package com.hikvision.ivms4510hd.business.preview.storage;

import android.os.Environment;

/**
 * 存储工具类
 */
public final class StorageUtil {
	/**
	 * 是否插入SD卡
	 * 
	 * @return 是否插入SD卡
	 */
	public static boolean isExternalStorageMounted() {
		try {
			return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		} catch (Exception e) {
			e.printStackTrace();

			return false;
		}
	}
}
