/*
 * Queries external storage through Android's Environment and StatFs: whether it is mounted, its
 * writable path, and the free bytes at a given path.
 */
package com.hikvision.ivms4510hd.utils;

import android.os.Environment;
import android.os.StatFs;

/**
 * <p/>
 * 文件工具类
 */
public class FileUtils {

    /**
     * 判断是否存在外置SD卡
     *
     * @return 存在true，否则返回false
     */
    public static boolean checkSDCard() {

        boolean result = false;
        String status = Environment.getExternalStorageState();

        // Only MEDIA_MOUNTED counts, so a read-only mount reports false.
        if (status.equals(Environment.MEDIA_MOUNTED)) {

            result = true;
        } else {

            result = false;
        }

        return result;
    }

    /**
     * 获得指定路径的可用空间大小
     *
     * @param dir 要获取的路径
     * @return 返回可用空间大小，单位：字节
     */
    public static long getAvailableStore(String dir) {

        StatFs statFs = new StatFs(dir);
        long blockSize = statFs.getBlockSize();
        long blocks = statFs.getAvailableBlocks();
        // Both values are held as long before multiplying, so 1,000,000 blocks of 4096 bytes give
        // 4,096,000,000 without int overflow.
        long availableSpare = blocks * blockSize;

        return availableSpare;
    }

    /**
     * 获取SD卡的路径,如果SD卡不存在，则返回null
     *
     * @return 返回外置SD卡路径
     */
    public static String getExternalStoragePath() {

        // Returns null unless the storage is mounted and its directory is writable.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && Environment
                .getExternalStorageDirectory().canWrite() ? Environment
                .getExternalStorageDirectory().getPath() : null;
    }
}
