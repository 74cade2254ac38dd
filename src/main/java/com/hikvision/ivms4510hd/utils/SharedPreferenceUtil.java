/*
 * Stores and reads single values in one private preference file. The runtime class of the value,
 * or of the default, picks the typed setter or getter. Writes go through apply, and a value must
 * be read back with a default of the same type it was written as.
 */
package com.hikvision.ivms4510hd.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences工具类，值的类型由默认值/写入值的类型决定
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class SharedPreferenceUtil {

    /**
     * 保存在手机里面的文件名
     */
    private static final String FILE_NAME = "share_data";

    private SharedPreferenceUtil() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 保存数据，根据数据的类型调用对应的方法
     */
    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = getSp(context).edit();
        // Types are tested in the order String, Integer, Boolean, Float, Long. Anything else, such
        // as a Double 1.5, is stored as the string "1.5", and null becomes the string "null".
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            editor.putString(key, String.valueOf(object));
        }
        // apply updates memory at once and the disk in the background, so a following get already
        // sees the value.
        editor.apply();
    }

    /**
     * 读取数据，根据默认值的类型调用对应的方法
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = getSp(context);
        // The default's type picks the getter. If the stored value has another type, the framework
        // getter throws ClassCastException.
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // A null default, or one of another type such as Double, returns null without reading.
        // Values saved by put's string fallback must therefore be read with a String default.
        return null;
    }

    /**
     * 移除某个key值对应的值
     */
    public static void remove(Context context, String key) {
        getSp(context).edit().remove(key).apply();
    }

    /**
     * 查询某个key是否已经存在
     */
    public static boolean contains(Context context, String key) {
        return getSp(context).contains(key);
    }
}
