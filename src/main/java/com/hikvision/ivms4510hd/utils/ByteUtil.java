/*
 * Converts between streams, byte arrays and strings, with most of the work on fixed-size,
 * zero-terminated byte buffers used by a native SDK. Strings are encoded and decoded with a
 * charset picked from the default Locale: BIG5 for zh_TW, EUC-KR for ko_KR, ISO-8859-8 for Hebrew
 * language or Israel country, and GB2312 otherwise. If the named charset is unsupported, the
 * platform default charset is used instead. netSDKByteToString and stringToNetSDKByteArray are the
 * matching read and write halves, and both rely on getValidByte's rule that the first zero byte
 * ends the text.
 */
package com.hikvision.ivms4510hd.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

@SuppressWarnings({"StringConcatenationInLoop", "WeakerAccess", "unused"})
public class ByteUtil {

    // Throwing here means even reflective instantiation fails, so the class is used only through
    // its static methods.
    private ByteUtil() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    // 读取输入流时使用的缓存大小
    private static final int BUFFER_SIZE = 4096;

    /**
     * 从输入流读取内容并转换成字节数组
     *
     * @param ins 要读取的输入流
     * @return 读取完毕后，输入流中的内容
     * @throws IOException 这个异常你最好自己处理下
     */
    public static byte[] InputStreamToByte(InputStream ins) throws IOException {
        // Reads until read returns -1, so this blocks until the stream ends; the stream is not
        // closed here and stays the caller's to close. Each pass writes only readLen bytes,
        // because the rest of the buffer still holds data from earlier reads.
        ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
        byte[] buffer = new byte[BUFFER_SIZE];
        int readLen;

        // 开始读取
        while ((readLen = ins.read(buffer, 0, BUFFER_SIZE)) != -1) {
            // 将读取的内容写入缓存
            bytesOut.write(buffer, 0, readLen);
        }
        // An empty stream yields a zero-length array, not null.
        return bytesOut.toByteArray();
    }

    /**
     * 将byte数组变成输入流
     *
     * @param bytes 要读取的byte数组
     * @return 以该byte数组为内容的输入流
     */
    public static InputStream byteToInputStream(byte[] bytes) {
        return new ByteArrayInputStream(bytes);
    }

    /**
     * 获取清零的字节数组
     *
     * @param length 容量
     * @return 字节数组
     */
    public static byte[] getEmptyBytes(int length) {
        // A negative length throws NegativeArraySizeException at this allocation, and a length of
        // zero yields an empty array.
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = (byte) 0;
        }
        return bytes;
    }

    /**
     * 获取有效的字节数组
     *
     * @param src 原始字节数组
     * @return 有效的原始字节数组
     */
    public static byte[] getValidByte(byte[] src) {
        // Returns the bytes before the first zero byte, so {65, 66, 0, 67} gives {65, 66}. It
        // returns null, not an empty array, when src is null, is empty or starts with zero, so
        // callers must check for null.
        byte[] temp = null;
        byte[] dest = null;
        int j = 0;

        if (src == null) {
            return null;
        }

        temp = new byte[src.length];
        for (int i = 0, len = src.length; i < len; i++) {

            if (src[i] == 0) {
                break;
            }
            // Because the loop stops at the first zero, j equals both the number of bytes copied
            // and the index of that zero, or src.length when there is no zero.
            temp[i] = src[i];
            j++;
        }

        if (j != 0) {
            dest = new byte[j];
            System.arraycopy(temp, 0, dest, 0, j);
        }

        return dest;
    }

    /**
     * int到byte[] 由高位到低位
     *
     * @param i 需要转换为byte数组的整行值。
     * @return byte数组
     */
    public static byte[] intToBytes(int i) {
        // Big-endian: k = 0 shifts by 24 and k = 3 by 0, so 0x01020304 becomes {1, 2, 3, 4}. The
        // byte cast keeps only the low eight bits of each shifted value.
        byte[] result = new byte[4];
        for (int k = 0; k < 4; k++) {
            result[k] = (byte) (i >> ((4 - k) * 8 - 8));
        }
        return result;
    }

    /**
     * 字节数组转换成字符
     *
     * @param sourceBytes 需要转换的原始字节数组
     * @return 返回字符
     * @see #stringToNetSDKByteArray(String, byte[])
     */
    public static String netSDKByteToString(byte[] sourceBytes) {

        // Returns "" rather than null for null, empty or zero-led input, and trims leading and
        // trailing whitespace from the decoded text.
        String resultString = "";
        byte[] temp = null;

        if (sourceBytes != null && sourceBytes.length > 0) {

            temp = getValidByte(sourceBytes);

            if (temp != null && temp.length > 0) {

                Locale locale = Locale.getDefault();
                try {

                    // The charset must match the one stringToNetSDKByteArray used to write the
                    // buffer, and both check the Locale in the same order. Hebrew matches by
                    // language or by country alone, while zh_TW and ko_KR need the full
                    // language_country string.
                    if ("zh_TW".equals(locale.toString())) {

                        resultString = new String(temp, "BIG5").trim();
                    } else if ("ko_KR".equals(locale.toString())) {

                        resultString = new String(temp, "EUC-KR").trim();
                    } else if ("iw".equals(locale.getLanguage()) || "IL".equals
                            (locale.getCountry())) {

                        resultString = new String(temp, "ISO-8859-8").trim();
                    } else {

                        resultString = new String(temp, "GB2312").trim();
                    }
                } catch (UnsupportedEncodingException e) {

                    e.printStackTrace();
                    // Decodes with the platform default charset, which may differ from the charset
                    // the bytes were written in.
                    resultString = new String(temp).trim();
                }
            }
        }

        return resultString;
    }

    /**
     * 字符转换成字节数组
     *
     * @param sourceString 需要转换的原始字符串
     * @return 转换好的字节数组
     */
    public static byte[] stringToBytes(String sourceString) {

        // Unlike stringToNetSDKByteArray, this adds no zero terminator and sets no length limit; a
        // null string returns null.
        byte[] resultBytes = null;

        if (sourceString == null) {

            return null;
        } else {

            Locale locale = Locale.getDefault();
            try {

                if ("zh_TW".equals(locale.toString())) {

                    resultBytes = sourceString.getBytes("BIG5");
                } else if ("ko_KR".equals(locale.toString())) {

                    resultBytes = sourceString.getBytes("EUC-KR");
                } else if ("iw".equals(locale.getLanguage()) || "IL".equals(locale.getCountry())) {

                    resultBytes = sourceString.getBytes("ISO-8859-8");
                } else {

                    resultBytes = sourceString.getBytes("GB2312");
                }
            } catch (UnsupportedEncodingException e) {

                e.printStackTrace();
                resultBytes = sourceString.getBytes();
            }
        }

        return resultBytes;
    }

    /**
     * 转换字符串为NetSDK字节数组
     *
     * @param sourceString    需要转换的原始字符串
     * @param netSDKByteArray 目标数组长度，用于限制字节数组长度
     * @see #netSDKByteToString(byte[])
     */
    public static void stringToNetSDKByteArray(String sourceString, byte[] netSDKByteArray) {

        // Writes in place into the caller's fixed-size buffer instead of returning a new array;
        // nothing happens if either argument is null.
        byte[] resultBytes = null;

        if (sourceString == null || netSDKByteArray == null) {

            return;
        }

        Locale locale = Locale.getDefault();
        try {

            if ("zh_TW".equals(locale.toString())) {

                resultBytes = sourceString.getBytes("BIG5");
            } else if ("ko_KR".equals(locale.toString())) {

                resultBytes = sourceString.getBytes("EUC-KR");
            } else if ("iw".equals(locale.getLanguage()) || "IL".equals(locale.getCountry())) {

                resultBytes = sourceString.getBytes("ISO-8859-8");
            } else {

                resultBytes = sourceString.getBytes("GB2312");
            }
        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();
            resultBytes = sourceString.getBytes();
        }

        // 清空原始数组内容
        for (int i = 0; i < netSDKByteArray.length; i++) {
            netSDKByteArray[i] = (byte) 0;
        }

        // Zero-filling first leaves nothing from an earlier value behind. The copy is min(encoded
        // length, buffer length) bytes: "abc" into 8 bytes leaves 5 trailing zeros, but 10 encoded
        // bytes into 8 keep only the first 8 with no zero left, so netSDKByteToString then reads
        // the whole buffer.
        System.arraycopy(
                resultBytes, 0, netSDKByteArray, 0, resultBytes.length < netSDKByteArray.length ?
                        resultBytes.length : netSDKByteArray.length);
    }
}
