/*
 * Sends mirror settings to the device for a whole video wall or for one LED area of it, as an
 * ISAPI PUT request through NET_DVR_STDXMLConfig. Both setters strip the XML declaration and build
 * the URL from the prefix, the wall number (and area number) and the suffix. They pack the URL
 * into a fixed 512-byte buffer and the body into a buffer of its exact byte length, give the
 * device a 1024-byte status buffer and write everything to native memory before the call. On
 * failure the error code is taken from the status buffer. clear empties the shared AreaCache map.
 */
package com.hikvision.ivms4510hd.business.mirror;

import com.hcnetsdk.jna.HCNetSDKByJNA;
import com.hcnetsdk.jna.HCNetSDKJNAInstance;
import com.hikvision.ivms4510hd.entity.DeviceItem;
import com.hikvision.ivms4510hd.manager.AreaCache;
import com.hikvision.ivms4510hd.manager.SessionManager;
import com.hikvision.ivms4510hd.error.ErrorCodeManager;
import com.hikvision.ivms4510hd.utils.ByteUtil;
import com.hikvision.ivms4510hd.utils.IsapErrorCodeUtils;
import com.hikvision.ivms4510hd.utils.LogUtil;

/**
 * Singleton whose public methods are synchronized on the instance, so mirror requests are sent one
 * at a time.
 */
public class MirrorAreaBusiness {
    private static MirrorAreaBusiness instance = null;

    private String areaMirrorUrl = "GET /ISAPI/DisplayDev/VideoWall/<ID>/area/<ID>/mirror";
    private String wallMirrorPrefix = "PUT /ISAPI/DisplayDev/VideoWall/";
    /**
     * The suffix ends in CRLF, which becomes part of the request URL sent to the device.
     */
    private String mirrorSuffix = "/mirror\r\n";

    /**
     * getInstance
     *
     * @return MirrorAreaBusiness
     */
    public static MirrorAreaBusiness getInstance() {
        // The same double check as in the other business singletons: one instance even when
        // several threads call at once.
        if (instance == null) {
            synchronized (MirrorAreaBusiness.class) {
                if (instance == null) {
                    instance = new MirrorAreaBusiness();
                }
            }
        }
        return instance;
    }

    /**
     * 设置区域镜像
     *
     * @param wallNo       int
     * @param ledAreaNo    int
     * @param xmlConfigStr String
     * @return bool
     */
    public final synchronized boolean setAreaMirror(int wallNo, int ledAreaNo, String xmlConfigStr) {
        // (?s) lets .+? run across newlines, and the lazy match stops at the first '>'. For
        // example, "<?xml version=\"1.0\"?><Mirror>" becomes "<Mirror>". A null argument throws
        // here, before the device check.
        String xmlBody = xmlConfigStr.replaceAll("(?s)<\\?xml.+?>", "");
        LogUtil.e("filterArea : " + xmlBody);
        DeviceItem device = SessionManager.getInstance().device;
        // With no session device, error 10002 is recorded and the SDK is not called.
        if (device == null) {
            ErrorCodeManager.getInstance().setErrorCode(10002);
            return false;
        }
        // For example, wall 1 and area 3 give "PUT
        // /ISAPI/DisplayDev/VideoWall/1/area/3/mirror\r\n".
        String url = wallMirrorPrefix + wallNo + "/area/" + ledAreaNo + mirrorSuffix;
        byte[] urlBytes = new byte[512];
        ByteUtil.stringToNetSDKByteArray(url, urlBytes);

        HCNetSDKByJNA.NET_DVR_XML_CONFIG_INPUT input = new HCNetSDKByJNA.NET_DVR_XML_CONFIG_INPUT();
        input.dwSize = input.size();
        // The length reported is the full 512-byte array, not the URL's length.
        input.dwRequestUrlLen = 512;
        //---------------------------------------------
        HCNetSDKByJNA.BYTE_ARRAY urlBuffer = new HCNetSDKByJNA.BYTE_ARRAY(input.dwRequestUrlLen);
        urlBuffer.byValue = urlBytes;
        input.lpRequestUrl = urlBuffer.getPointer();
        // write copies byValue into the structure's native memory, which is the memory
        // lpRequestUrl points to.
        urlBuffer.write();
        //---------------------------------------------
        input.dwInBufferSize = xmlBody.getBytes().length;
        //---------------------------------------------
        HCNetSDKByJNA.BYTE_ARRAY bodyBuffer = new HCNetSDKByJNA.BYTE_ARRAY(input.dwInBufferSize);
        bodyBuffer.byValue = xmlBody.getBytes();
        input.lpInBuffer = bodyBuffer.getPointer();
        bodyBuffer.write();
        //---------------------------------------------
        HCNetSDKByJNA.NET_DVR_XML_CONFIG_OUTPUT output = new HCNetSDKByJNA.NET_DVR_XML_CONFIG_OUTPUT();
        output.dwSize = output.size();
        // The device writes its response status into these 1024 bytes, and they are parsed only on
        // failure.
        output.dwStatusSize = 1024;
        //---------------------------------------------
        HCNetSDKByJNA.BYTE_ARRAY statusBuffer = new HCNetSDKByJNA.BYTE_ARRAY(output.dwStatusSize);
        output.lpStatusBuffer = statusBuffer.getPointer();
        statusBuffer.write();

        // The input and output are written last, once all their pointer and size fields are set.
        input.write();
        output.write();
        LogUtil.d("device.getUserID(" + device.index + ") set Mirrors lpRequestUrl: " + ByteUtil.netSDKByteToString(urlBuffer.byValue));
        LogUtil.d("set Mirrors lpInBuffer: " + ByteUtil.netSDKByteToString(bodyBuffer.byValue));
        boolean result = HCNetSDKJNAInstance.getInstance().NET_DVR_STDXMLConfig(device.index, input, output);
        if (!result) {
            LogUtil.d("set Mirrors Areas Failed! " + HCNetSDKJNAInstance.getInstance().NET_DVR_GetLastError());
            // The app error code comes from the status XML, not from NET_DVR_GetLastError, which
            // is only logged.
            ErrorCodeManager.getInstance().setErrorCode(IsapErrorCodeUtils.getIsapErrorCode(output.lpStatusBuffer));
            return false;
        }

        return true;
    }

// 设置电视墙镜像

    public final synchronized boolean setWallMirror(int wallNo, String xmlConfigStr) {
        // Same steps as setAreaMirror except that the URL has no area part.
        String xmlBody = xmlConfigStr.replaceAll("(?s)<\\?xml.+?>", "");
        LogUtil.e("filterArea : " + xmlBody);
        DeviceItem device = SessionManager.getInstance().device;
        if (device == null) {
            ErrorCodeManager.getInstance().setErrorCode(10002);
            return false;
        }
        // For example, wall 2 gives "PUT /ISAPI/DisplayDev/VideoWall/2/mirror\r\n".
        String url = wallMirrorPrefix + wallNo + mirrorSuffix;
        byte[] urlBytes = new byte[512];
        ByteUtil.stringToNetSDKByteArray(url, urlBytes);

        HCNetSDKByJNA.NET_DVR_XML_CONFIG_INPUT input = new HCNetSDKByJNA.NET_DVR_XML_CONFIG_INPUT();
        input.dwSize = input.size();
        input.dwRequestUrlLen = 512;
        //---------------------------------------------
        HCNetSDKByJNA.BYTE_ARRAY urlBuffer = new HCNetSDKByJNA.BYTE_ARRAY(input.dwRequestUrlLen);
        urlBuffer.byValue = urlBytes;
        input.lpRequestUrl = urlBuffer.getPointer();
        urlBuffer.write();
        //---------------------------------------------
        input.dwInBufferSize = xmlBody.getBytes().length;
        //---------------------------------------------
        HCNetSDKByJNA.BYTE_ARRAY bodyBuffer = new HCNetSDKByJNA.BYTE_ARRAY(input.dwInBufferSize);
        bodyBuffer.byValue = xmlBody.getBytes();
        input.lpInBuffer = bodyBuffer.getPointer();
        bodyBuffer.write();
        //---------------------------------------------

        HCNetSDKByJNA.NET_DVR_XML_CONFIG_OUTPUT output = new HCNetSDKByJNA.NET_DVR_XML_CONFIG_OUTPUT();
        output.dwSize = output.size();
        output.dwStatusSize = 1024;
        //---------------------------------------------
        HCNetSDKByJNA.BYTE_ARRAY statusBuffer = new HCNetSDKByJNA.BYTE_ARRAY(output.dwStatusSize);
        output.lpStatusBuffer = statusBuffer.getPointer();
        statusBuffer.write();

        input.write();
        output.write();
        boolean result = HCNetSDKJNAInstance.getInstance().NET_DVR_STDXMLConfig(device.index, input, output);
        if (!result) {
            LogUtil.d("set Mirrors Areas Failed! " + HCNetSDKJNAInstance.getInstance().NET_DVR_GetLastError());
            ErrorCodeManager.getInstance().setErrorCode(IsapErrorCodeUtils.getIsapErrorCode(output.lpStatusBuffer));
            return false;
        }

        return true;
    }


    //清除当前数据

    public final synchronized void clear() {
        // Empties the slot lists of all walls in the map that LED area sync fills.
        AreaCache.getInstance().areaMap.clear();
    }
}
