/*
 * Turns an ISAP device status response into the app's numeric error code through ErrorCodeMap. XML
 * responses go through StatusResponseParser and JSON responses through Gson into SubStatusHolder.
 * In both cases the subStatusCode string is the value that gets mapped, and 11600 is the fallback
 * when it cannot be read.
 */
package com.hikvision.ivms4510hd.utils;

import com.google.gson.Gson;
import com.hikvision.ivms4510hd.entity.StatusResponseParser;
import com.hikvision.ivms4510hd.entity.SubStatusHolder;
import com.hikvision.ivms4510hd.error.ErrorCodeMap;
import com.sun.jna.Pointer;

/**
 * <p/>
 * ISAP指令错误转化为错误码
 */
public class IsapErrorCodeUtils {
    /**
     * 根据错误状态字符串转换成错误码
     *
     * @param statusString XML响应字符串
     * @return 错误码
     */
    public static int getIsapErrorCode(Pointer statusString) {
        int errorCode = 11600;

        // getString(0L) reads a NUL-terminated native string starting at offset 0 of the pointer.
        String xmlString = statusString.getString(0L);

        if (xmlString != null && !xmlString.isEmpty()) {
            StatusResponseParser parser = new StatusResponseParser();
            parser.parseResponse(xmlString);

            // Empty text, or a response without a subStatusCode, keeps the 11600 default.
            if (parser.subStatusCode != null) {
                errorCode = ErrorCodeMap.toErrorCode(parser.subStatusCode);
            }
        }

        return errorCode;
    }

    /**
     * 根据错误状态字符串转换成错误码
     *
     * @param statusString XML响应字符串
     * @return 错误码
     */
    public static int getIsapErrorCode(String statusString) {
        int errorCode;

        if (statusString == null) {
            errorCode = 11600;
        } else {
            StatusResponseParser parser = new StatusResponseParser();
            parser.parseResponse(statusString);

            // Unlike the Pointer overload, a missing subStatusCode is passed to ErrorCodeMap as
            // null rather than falling back to 11600.
            errorCode = ErrorCodeMap.toErrorCode(parser.subStatusCode);
        }

        return errorCode;
    }

    /**
     * 根据错误状态字符串转换成错误码
     *
     * @param statusString JSON响应字符串
     * @return 错误码
     */
    public static int getIsapErrorCodeJson(Pointer statusString) {
        int errorCode = 11600;

        String jsonString = statusString.getString(0L);

        Gson gson = new Gson();

        SubStatusHolder holder;
        // Malformed JSON and a holder without subStatusCode both end in 11600, so a parse failure
        // never escapes this method.
        try {
            holder = gson.fromJson(
                    jsonString, SubStatusHolder.class);

            if (holder != null && holder.subStatusCode != null) {

                errorCode = ErrorCodeMap.toErrorCode(holder.subStatusCode);
            } else {

                errorCode = 11600;
            }
        } catch (Exception e) {

            errorCode = 11600;
        }

        return errorCode;
    }
}
