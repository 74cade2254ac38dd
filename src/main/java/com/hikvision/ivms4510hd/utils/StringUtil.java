/*
 * String helpers for random strings, for checking names against a set of forbidden characters, and
 * for an input filter that strips emoji-like characters. setEmojiFilter puts that filter ahead of
 * an EditText's existing filters.
 */
package com.hikvision.ivms4510hd.utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import java.security.SecureRandom;

/**
 * 字符串工具类
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class StringUtil {

    private static final String NUMBERS = "0123456789";
    private static final String LETTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    /**
     * 名称中不允许出现的字符
     */
    private static final String ILLEGAL_CHARS = "'\"<>&%\\/:*?|";

    private StringUtil() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 生成随机字符串
     *
     * @param length      长度
     * @param withLetters true：数字和字母，false：仅数字
     */
    public static String getRandomString(int length, boolean withLetters) {
        // With letters the pool has 62 characters, otherwise 10, and each position is drawn on its
        // own and uniformly. A length of 0 gives an empty string; a negative length makes the
        // StringBuilder constructor throw.
        String source = withLetters ? NUMBERS + LETTERS : NUMBERS;
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(source.charAt(random.nextInt(source.length())));
        }
        return sb.toString();
    }

    /**
     * 是否包含非法字符
     */
    public static boolean isContainIllegalChar(String str) {
        // Null counts as having no illegal character.
        if (str == null) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            // The first match ends the scan: "a/b" returns true at the slash.
            if (ILLEGAL_CHARS.indexOf(str.charAt(i)) >= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否表情字符
     */
    private static boolean isEmojiChar(char c) {
        int type = Character.getType(c);
        return type == Character.SURROGATE || type == Character.OTHER_SYMBOL;
    }

    /**
     * 过滤表情字符的InputFilter
     */
    public static InputFilter getEmojiFilter() {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                       int dstart, int dend) {
                // The builder stays null until the first removed character, so input with nothing
                // to strip allocates nothing and is kept as typed.
                StringBuilder sb = null;
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    if (isEmojiChar(c)) {
                        if (sb == null) {
                            // Seeds the builder with the kept characters before the first removed
                            // one. For input a, b, an emoji, c, it starts with "ab", skips both
                            // surrogate halves, then appends "c".
                            sb = new StringBuilder(source.subSequence(start, i));
                        }
                    } else if (sb != null) {
                        sb.append(c);
                    }
                }
                // null表示保留原输入
                return sb == null ? null : sb.toString();
            }
        };
    }

    /**
     * 给输入框加上表情过滤，保留已有的过滤器
     */
    public static void setEmojiFilter(EditText editText) {
        InputFilter[] old = editText.getFilters();
        InputFilter[] filters = new InputFilter[old.length + 1];
        // The emoji filter goes first, so later filters such as a length limit see text that is
        // already stripped.
        filters[0] = getEmojiFilter();
        System.arraycopy(old, 0, filters, 1, old.length);
        editText.setFilters(filters);
    }
}
