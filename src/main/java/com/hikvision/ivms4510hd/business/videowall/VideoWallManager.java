/*
 * Reads display-wall configuration from the device of the current session through a network SDK,
 * which is reached both through its Java binding and through a JNA binding, and stores the parsed
 * results on the session's DeviceItem and on shared managers. The layout path runs through
 * getDisplayNumbers, which reads the display numbers, and then the position query in
 * rebuildWallLayout, which groups enabled displays by wall. removeStaleWalls drops cached walls
 * that have no displays, computeWallRect finds each wall's bounds, buildWallCells fills
 * LayoutManager.windows and loadWallOutputParams adds LED sizes. loadWallAbility has to run before
 * the layout reload and setScreenPower, because they read device.layout; setScreenPower's non-XML
 * path also reads device.serialPort, which loadSerialAbility sets. loadCentralControlCapabilities
 * updates the CtrlDevAbility that loadDisplayCapabilities stored. Failures are recorded in
 * ErrorCodeManager and reported as a false return.
 */
package com.hikvision.ivms4510hd.business.videowall;

import android.text.TextUtils;
import android.util.SparseArray;

import com.hcnetsdk.jna.HCNetSDKByJNA;
import com.hcnetsdk.jna.HCNetSDKJNAInstance;
import com.hikvision.ivms4510hd.configuration.CustomApp;
import com.hikvision.ivms4510hd.entity.CtrlDevAbility;
import com.hikvision.ivms4510hd.entity.CtrlDevInfoHolder;
import com.hikvision.ivms4510hd.entity.DeviceItem;
import com.hikvision.ivms4510hd.entity.IntRect;
import com.hikvision.ivms4510hd.entity.SerialPortConfig;
import com.hikvision.ivms4510hd.entity.ServerLoginCfgParser;
import com.hikvision.ivms4510hd.entity.ViewFlags;
import com.hikvision.ivms4510hd.entity.WallCapability;
import com.hikvision.ivms4510hd.entity.WallInfo;
import com.hikvision.ivms4510hd.entity.WindowSlot;
import com.hikvision.ivms4510hd.entity.scene.SceneInfoAbilityXmlParcel;
import com.hikvision.ivms4510hd.manager.LayoutManager;
import com.hikvision.ivms4510hd.manager.SelectionManager;
import com.hikvision.ivms4510hd.manager.SessionManager;
import com.hikvision.ivms4510hd.error.ErrorCodeManager;
import com.hikvision.ivms4510hd.utils.ByteUtil;
import com.hikvision.ivms4510hd.utils.IsapErrorCodeUtils;
import com.hikvision.ivms4510hd.utils.LogUtil;
import com.hikvision.ivms4510hd.utils.SharedPreferenceUtil;
import com.hikvision.netsdk.COND_INT_PTR;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_RECTCFG_EX;
import com.hikvision.netsdk.NET_DVR_SCREEN_CONTROL_PARAM;
import com.hikvision.netsdk.NET_DVR_SCREEN_CONTROL_V41;
import com.hikvision.netsdk.NET_DVR_WALLOUTPUTPARAM;
import com.hikvision.netsdk.NET_DVR_XML_CONFIG_INPUT;
import com.hikvision.netsdk.NET_DVR_XML_CONFIG_OUTPUT;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * 电视墙业务管理类。主要包括加载屏能力和墙布局能力。
 */
public class VideoWallManager {

    /**
     * Lazily created shared instance; the synchronized instance methods below lock on it, so calls
     * made through it run one at a time.
     */
    private static VideoWallManager instance = null;

    protected VideoWallManager() {
    }

    /**
     * Creates the instance on the first call, checking again inside the class lock so that two
     * racing first calls still produce only one object.
     */
    public static VideoWallManager getInstance() {
        if (instance == null) {
            synchronized (VideoWallManager.class) {
                if (instance == null) {
                    instance = new VideoWallManager();
                }
            }
        }
        return instance;
    }

    /**
     * 获取设备场景基本信息能力集
     *
     * @return 是否成功
     */
    public static boolean loadSceneAbility(int wallNo) {
        // Sends a GET for the given wall's scene capabilities as an XML pass-through request on
        // the JNA binding. On success the reply text is parsed into deviceItem.sceneAbilityInfo
        // and true is returned.
        DeviceItem deviceItem = SessionManager.getInstance().device;
        String lpRequestUrl = "GET /ISAPI/DisplayDev/VideoWall/" + wallNo + "/scene/capabilities";

        // The request line is copied into a fixed 512-byte buffer, and dwRequestUrlLen reports the
        // whole buffer size, not the length of the URL text.
        byte[] urlByte = new byte[512];
        ByteUtil.stringToNetSDKByteArray(lpRequestUrl, urlByte);
        HCNetSDKByJNA.NET_DVR_XML_CONFIG_INPUT input = new HCNetSDKByJNA.NET_DVR_XML_CONFIG_INPUT();
        input.dwSize = input.size();
        input.dwRequestUrlLen = 512;

        // JNA structure fields hold native pointers, so the bytes are placed in native BYTE_ARRAY
        // memory; write() copies byValue into that memory so the pointer refers to the URL bytes.
        HCNetSDKByJNA.BYTE_ARRAY ptrUrl = new HCNetSDKByJNA.BYTE_ARRAY(input.dwRequestUrlLen);
        ptrUrl.byValue = urlByte;
        input.lpRequestUrl = ptrUrl.getPointer();
        ptrUrl.write();

        HCNetSDKByJNA.NET_DVR_XML_CONFIG_OUTPUT output = new HCNetSDKByJNA.NET_DVR_XML_CONFIG_OUTPUT();
        output.dwSize = output.size();
        output.dwStatusSize = 512;
        // Native reply buffer of 10 * 1024 * 1024 bytes; the device's reply must fit in it. The
        // status buffer below is 512 bytes.
        HCNetSDKByJNA.BYTE_ARRAY ptrOut = new HCNetSDKByJNA.BYTE_ARRAY(10 * 1024 * 1024);
        output.lpOutBuffer = ptrOut.getPointer();
        output.dwOutBufferSize = 10 * 1024 * 1024;
        HCNetSDKByJNA.BYTE_ARRAY ptrStatusByte = new HCNetSDKByJNA.BYTE_ARRAY(output.dwStatusSize);
        output.lpStatusBuffer = ptrStatusByte.getPointer();
        ptrStatusByte.write();
        // write() pushes the Java field values into each structure's native memory. It has to
        // follow every field assignment above, or the SDK would read stale values.
        input.write();
        output.write();
        if (!HCNetSDKJNAInstance.getInstance().NET_DVR_STDXMLConfig(deviceItem.index, input, output)) {
            // The scene status is decoded as XML, and the cached scene ability is left untouched
            // on failure.
            int errorCode = IsapErrorCodeUtils.getIsapErrorCode(output.lpStatusBuffer);
            ErrorCodeManager.getInstance().setErrorCode(errorCode);
            return false;
        } else {
            // getString(0) reads the native reply from offset 0 up to its first zero byte and
            // returns that text.
            String xmlResult = output.lpOutBuffer.getString(0);
            LogUtil.d("getSceneInfoAbility = " + xmlResult);
            SceneInfoAbilityXmlParcel sceneInfoAbilityXmlParcel = new SceneInfoAbilityXmlParcel();
            sceneInfoAbilityXmlParcel.setSceneAbilityInfo(xmlResult);
            deviceItem.sceneAbilityInfo = sceneInfoAbilityXmlParcel.getSceneAbilityInfo();
            return true;
        }
    }


    /**
     * Outcome codes used inside rebuildWallLayout. resultEmpty, meaning no displays or no enabled
     * walls, still counts as success there; only resultError turns into a false return.
     */
    private static final int resultError = -1;
    private static final int resultEmpty = 0;
    private static final int resultOk = 1;

    /**
     * 读取指定电视墙的显示输出参数，并记录LED区域尺寸。
     *
     * @param wallNo 电视墙编号。
     * @return 是否读取成功。
     */
    private static boolean loadWallOutputParams(int wallNo) {
        // Requests output parameters (command 9011) for every enabled window of the wall in one
        // batch, keyed by each window's channel number. If the layout supports LED areas, it
        // copies LED sizes into those slots. Returns false when there is no device, when the wall
        // has no enabled windows, or when the call fails. rebuildWallLayout ignores the return
        // value.
        boolean result = false;
        DeviceItem device = SessionManager.getInstance().device;
        if (device == null) {
            return result;
        }

        int userID = device.index;
        ArrayList<WindowSlot> windows = LayoutManager.getInstance().getEnabledWindowsOf(wallNo);
        if (windows.isEmpty()) {
            return result;
        }

        // The condition, status and parameter arrays are aligned index by index with windows, so
        // entry i of each belongs to windows.get(i).
        COND_INT_PTR[] COND_INT_PTRArray = new COND_INT_PTR[windows.size()];
        for (int index = 0; index < windows.size(); index++) {
            COND_INT_PTRArray[index] = new COND_INT_PTR();
            COND_INT_PTRArray[index].iValue = windows.get(index).channelNo;
        }
        NET_DVR_WALLOUTPUTPARAM[] netDvrWalloutputparams = new NET_DVR_WALLOUTPUTPARAM[windows.size()];
        for (int i = 0; i < netDvrWalloutputparams.length; i++) {
            netDvrWalloutputparams[i] = new NET_DVR_WALLOUTPUTPARAM();
        }

        int[] statusArray = new int[windows.size()];
        boolean ret = HCNetSDK.getInstance().NET_DVR_GetDeviceConfig(
                userID,
                9011,
                windows.size(),
                statusArray,
                COND_INT_PTRArray,
                netDvrWalloutputparams,
                null
        );
        if (!ret) {
            LogUtil.e("获取显示输出配置参数失败！错误码 = " + HCNetSDK.getInstance().NET_DVR_GetLastError() + " wallNo = " + wallNo);
        } else {
            // Reads device.layout, which loadWallAbility sets; supportLEDArea is false unless the
            // capability XML turned it on.
            if (device.layout.supportLEDArea) {
                for (int i = 0; i < statusArray.length; i++) {
                    // An entry is applied only when its status is 0 and both LED dimensions are
                    // non-zero. For example, a reply with wLEDWidth 0 leaves that slot unchanged.
                    if (statusArray[i] == 0 && netDvrWalloutputparams[i].wLEDHeight != 0 && netDvrWalloutputparams[i].wLEDWidth != 0) {
                        WindowSlot slot = windows.get(i);
                        slot.visible = true;
                        slot.offsetX = netDvrWalloutputparams[i].wLEDWidth;
                        slot.offsetY = netDvrWalloutputparams[i].wLEDHeight;
                    }
                }
            }
            // Success here only means the batch call succeeded; a call where no entry qualified
            // still returns true.
            result = true;
        }
        return result;
    }

    /**
     * 单台设备重新加载电视墙的布局——重新读取设备信息并和自身缓存的电视墙信息进行比较，自动更新自身缓存的电视墙信息。
     *
     * @return 是否读取成功。
     */
    private synchronized boolean refreshWallLayout() {
        // Both methods synchronize on this instance and the lock is reentrant, so this nested call
        // does not block.
        return rebuildWallLayout();
    }

    /**
     * 重新构建电视墙布局信息。
     *
     * @return 是否重建成功。
     */
    private synchronized boolean rebuildWallLayout() {
        // The global window list is cleared first, so after any failure below it stays empty, not
        // half-filled from an earlier layout.
        boolean result = false;
        LayoutManager.getInstance().windows.clear();

        DeviceItem device = SessionManager.getInstance().device;
        if (device == null) {
            ErrorCodeManager.getInstance().setErrorCode(10002);
        } else {
            // getDisplayNumbers returns an empty array both when its query fails and when the
            // device lists no displays. Either way this path is treated as resultEmpty, every
            // cached wall is removed, and true is returned.
            int[] displayArray = getDisplayNumbers(device);
            int result1;

            if (displayArray.length == 0) {
                SparseArray<SparseArray<Object>> walls = new SparseArray<>();
                removeStaleWalls(walls);
                result1 = resultEmpty;
            } else {
                // Display numbers are passed as 4-byte ints in native memory, which is why the
                // condition size is displayArray.length * 4.
                HCNetSDKByJNA.INT_ARRAY intArray = new HCNetSDKByJNA.INT_ARRAY(displayArray.length);
                for (int i = 0; i < displayArray.length; i++) {
                    intArray.iValue[i] = displayArray[i];
                }
                intArray.write();
                HCNetSDKByJNA.INT_ARRAY statusArray = new HCNetSDKByJNA.INT_ARRAY(displayArray.length);

                // toArray allocates all position structures in one contiguous native block. The
                // pointer of element 0 therefore covers the whole array, and the output size is
                // one structure size times the count.
                HCNetSDKByJNA.NET_DVR_VIDEOWALLDISPLAYPOSITION[] videoWallDisplayPositions = (HCNetSDKByJNA.NET_DVR_VIDEOWALLDISPLAYPOSITION[])
                        new HCNetSDKByJNA.NET_DVR_VIDEOWALLDISPLAYPOSITION().toArray(displayArray.length);

                Pointer videoWallDisplayPositionsPtr = videoWallDisplayPositions[0].getPointer();
                for (int i = 0; i < displayArray.length; i++) {
                    videoWallDisplayPositions[i].dwSize = videoWallDisplayPositions[0].size();
                }
                boolean ret = HCNetSDKJNAInstance.getInstance().NET_DVR_GetDeviceConfig(device.index, 1734,
                        displayArray.length, intArray.getPointer(), displayArray.length * 4,
                        statusArray.getPointer(), videoWallDisplayPositionsPtr, videoWallDisplayPositions[0].size() * displayArray.length);
                if (!ret) {
                    LogUtil.i("NET_DVR_GET_VIDEOWALLDISPLAYPOSITION: " + HCNetSDK.getInstance()
                            .NET_DVR_GetLastError());
                    ErrorCodeManager.getInstance().setErrorCode(HCNetSDK.getInstance().NET_DVR_GetLastError());
                    result1 = resultError;
                } else {
                    // read() copies the native memory the SDK filled back into the Java fields.
                    // Without it the structures would still show only the values written before
                    // the call.
                    for (int i = 0; i < displayArray.length; i++) {
                        videoWallDisplayPositions[i].read();
                    }
                    statusArray.read();
                    SparseArray<SparseArray<Object>> displays = new SparseArray<>();
                    for (int i = 0; i < displayArray.length; i++) {
                        // The wall number is the top 8 bits of dwVideoWallNo. The unsigned shift
                        // keeps it non-negative: 0x02000005 gives 2, and 0x81000000 gives 129, not
                        // a negative value.
                        LogUtil.d("displayArray[i].byEnable = " + videoWallDisplayPositions[i].byEnable + "   displayArray[i].dwVideoWallNo = " + (videoWallDisplayPositions[i].dwVideoWallNo >>> 24));
                        if (videoWallDisplayPositions[i].byEnable != 0) {
                            int wallNo = videoWallDisplayPositions[i].dwVideoWallNo >>> 24;
                            SparseArray<Object> wallDisplays = displays.get(wallNo);
                            if (wallDisplays == null) {
                                wallDisplays = new SparseArray<>();
                                displays.put(wallNo, wallDisplays);
                            }
                            // Rectangles are keyed by display number, so a display number that
                            // repeats on the same wall overwrites the earlier rectangle.
                            wallDisplays.put(videoWallDisplayPositions[i].dwDisplayNo, videoWallDisplayPositions[i].struRectCfg);
                        }
                    }
                    // 清理不存在的墙
                    removeStaleWalls(displays);

                    // Walls appear in the map only through enabled displays, so an empty map means
                    // the device has displays but none are enabled on any wall.
                    result1 = displays.size() == 0 ? resultEmpty : resultOk;
                    for (int i = 0; i < displays.size(); i++) {
                        int wallNo = displays.keyAt(i);
                        SparseArray<Object> wallDisplays = displays.get(wallNo);

                        // 获取墙的外接矩形
                        IntRect wallRect = computeWallRect(wallDisplays, device.layout.windowBaseX, device.layout.windowBaseY);

                        // Integer division of the bounding size by the base cell. With base 1920
                        // and displays whose largest x is 3840, the width is 5760 and there are 3
                        // columns.
                        int rows = wallRect.height / device.layout.windowBaseY;
                        int columns = wallRect.width / device.layout.windowBaseX;
                        WallInfo updateItem = new WallInfo(wallNo, rows, columns, wallRect.width, wallRect.height);
                        // Goes to the VideoWallManager in the manager package, which holds
                        // videoWalls, not to this class of the same simple name.
                        com.hikvision.ivms4510hd.manager.VideoWallManager.getInstance().updateVideoWall(updateItem);

                        // 重新生成墙上的窗口
                        buildWallCells(updateItem, device.layout.windowBaseX, device.layout.windowBaseY, wallDisplays);
                        // loadWallOutputParams reads this wall's windows back from LayoutManager,
                        // so it has to run after buildWallCells has added them.
                        loadWallOutputParams(wallNo);
                    }
                }
            }
            // Only an SDK failure of the position query makes this false; resultEmpty and resultOk
            // both give true.
            result = result1 != resultError;

        }

        return result;
    }

    /**
     * 删除没有显示输出的墙。
     */
    private static void removeStaleWalls(SparseArray<SparseArray<Object>> actualWalls) {
        // Walks the cached wall list of the manager-package VideoWallManager and removes, through
        // the iterator, each wall whose number is not a key of actualWalls. An empty map removes
        // every cached wall.
        Iterator<WallInfo> iterator = com.hikvision.ivms4510hd.manager.VideoWallManager.getInstance().videoWalls.iterator();
        while (iterator.hasNext()) {
            WallInfo wall = iterator.next();
            boolean outputExits = false;
            // The scan does not stop at a match. A wall is kept if any key equals its number.
            for (int i = 0; i < actualWalls.size(); i++) {
                int wallNo = actualWalls.keyAt(i);
                if (wall.wallNo == wallNo) {
                    outputExits = true;
                }
            }
            if (!outputExits) {
                iterator.remove();
            }
        }
    }

    /**
     * 构建墙布局。
     *
     * @param targetWall 待创建窗口的墙。
     * @param baseWidth  计算的基本宽度。
     * @param baseHeight 计算的基本高度。
     * @param displays   墙的显示输出集合。
     */
    private static void buildWallCells(WallInfo targetWall, int baseWidth, int baseHeight, SparseArray<Object> displays) {
        // Creates one slot per grid cell, row by row. A slot is locked to a display, with
        // channelNo set to that display number, when the display's top-left corner equals the cell
        // origin (ci * baseWidth, ri * baseHeight). With base 1920, cell ci=1, ri=0 matches a
        // display at x=1920, y=0. Cells with no matching display stay unlocked, and displays that
        // are off the grid lock no cell.
        for (int ri = 0; ri < targetWall.rows; ri++) {
            for (int ci = 0; ci < targetWall.columns; ci++) {
                WindowSlot slot = new WindowSlot(targetWall.wallNo, ci, ri);
                for (int i = 0, newChannelNo = displays.size(); i < newChannelNo; i++) {
                    int key = displays.keyAt(i);
                    Object o = displays.get(key);
                    // Map values may be either binding's rectangle type; both branches apply the
                    // same corner test, and any other type never locks a slot.
                    if (o instanceof NET_DVR_RECTCFG_EX) {
                        NET_DVR_RECTCFG_EX rectcfgEX = (NET_DVR_RECTCFG_EX) o;
                        if (rectcfgEX.dwXCoordinate == ci * baseWidth && rectcfgEX.dwYCoordinate == ri * baseHeight) {
                            slot.locked = true;
                            slot.channelNo = key;
                            break;
                        }
                    } else if (o instanceof HCNetSDKByJNA.NET_DVR_RECTCFG_EX) {
                        HCNetSDKByJNA.NET_DVR_RECTCFG_EX rectcfgEX = (HCNetSDKByJNA.NET_DVR_RECTCFG_EX) o;
                        if (rectcfgEX.dwXCoordinate == ci * baseWidth && rectcfgEX.dwYCoordinate == ri * baseHeight) {
                            slot.locked = true;
                            slot.channelNo = key;
                            break;
                        }
                    }
                }
                // rebuildWallLayout clears the list beforehand, so it ends up holding the cells of
                // every wall, in the order the walls are processed.
                LayoutManager.getInstance().windows.add(slot);
            }
        }
    }

    /**
     * 获取电视墙的外接矩形。
     *
     * @param wallDisplays 墙的显示输出集合。
     * @param baseWidth    计算的基本宽度。
     * @param baseHeight   计算的基本高度。
     * @return 计算完的外接矩形。
     */
    private static IntRect computeWallRect(SparseArray<Object> wallDisplays, int baseWidth, int baseHeight) {
        // Builds the wall's bounds from the largest top-left x and the largest y among its
        // displays, each plus one base cell, which treats every display as one base-sized cell.
        // Values of any other type are ignored, and an empty map yields exactly one base cell.
        IntRect wallRect = new IntRect();
        int maxX = 0, maxY = 0;
        for (int j = 0, size = wallDisplays.size(); j < size; j++) {
            int key = wallDisplays.keyAt(j);
            Object rc = wallDisplays.get(key);
            if (rc instanceof HCNetSDKByJNA.NET_DVR_RECTCFG_EX) {
                HCNetSDKByJNA.NET_DVR_RECTCFG_EX rectcfg = (HCNetSDKByJNA.NET_DVR_RECTCFG_EX) rc;
                if (rectcfg.dwXCoordinate > maxX) {
                    maxX = rectcfg.dwXCoordinate;
                }
                if (rectcfg.dwYCoordinate > maxY) {
                    maxY = rectcfg.dwYCoordinate;
                }
            } else if (rc instanceof NET_DVR_RECTCFG_EX) {
                NET_DVR_RECTCFG_EX rectcfg = (NET_DVR_RECTCFG_EX) rc;
                if (rectcfg.dwXCoordinate > maxX) {
                    maxX = rectcfg.dwXCoordinate;
                }
                if (rectcfg.dwYCoordinate > maxY) {
                    maxY = rectcfg.dwYCoordinate;
                }
            }
        }
        wallRect.x = 0;
        wallRect.y = 0;
        // For displays at (0,0), (1920,0), (0,1920) and (1920,1920) with base 1920, this gives
        // 3840 x 3840, which the caller turns into 2 rows by 2 columns.
        wallRect.width = maxX + baseWidth;
        wallRect.height = maxY + baseHeight;
        return wallRect;
    }

    /**
     * 获取设备的displayNo序列。
     *
     * @param device 目标设备。
     * @return displayNo序列。
     */
    private static int[] getDisplayNumbers(DeviceItem device) {
        // Reads the device display list (command 1732) into a JNA NET_DVR_DISPLAYCFG and returns
        // the display numbers from the start of the list. On failure it records the SDK error and
        // returns an empty array.
        IntByReference displayReference = new IntByReference(0);
        HCNetSDKByJNA.NET_DVR_DISPLAYCFG displayCfg = new HCNetSDKByJNA.NET_DVR_DISPLAYCFG();
        boolean succeed = HCNetSDKJNAInstance.getInstance().NET_DVR_GetDVRConfig(device.index,
                1732, 0, displayCfg.getPointer(), displayCfg.size(), displayReference);
        if (!succeed) {
            LogUtil.i("NET_DVR_GET_VIDEOWALLDISPLAYNO: " + HCNetSDK.getInstance()
                    .NET_DVR_GetLastError());
            ErrorCodeManager.getInstance().setErrorCode(HCNetSDK.getInstance().NET_DVR_GetLastError());
            return new int[]{};
        } else {
            displayCfg.read();
            int count = 0;
            int index = 0;
            // Counting stops at the first entry whose display number is 0; null entries are
            // counted and do not stop the scan. Numbers 5, 6, 7, 0 give a count of 3.
            for (int i = 0; i < 512; i++) {
                if (null != displayCfg.struDisplayParam[i] && displayCfg.struDisplayParam[i].dwDisplayNo == 0) {
                    break;
                }
                index = i;
                count++;
            }
            // 没有遇到空的displayNo时，取最后一个下标作为数量
            if (count >= 512) {
                // When all 512 entries are non-zero, the loop leaves count at 512 and index at
                // 511, so the result holds 511 numbers.
                count = index;
            }

            // A null entry inside the counted range keeps the default 0 in the returned array.
            int[] displayArray = new int[count];
            for (int i = 0; i < count; i++) {
                if (null == displayCfg.struDisplayParam[i]) {
                    continue;
                }
                displayArray[i] = displayCfg.struDisplayParam[i].dwDisplayNo;
            }
            return displayArray;
        }
    }

    /**
     * 获取屏幕服务器登录参数。
     *
     * @return 是否获取成功。
     */
    public static boolean loadScreenServerLoginCfg() {
        // Runs only when device.sceneId is 0; any other sceneId returns false without setting an
        // error code. It fetches the screen-server login configuration through the Java binding
        // with 10240-byte output and status arrays, parses it with SAX into a
        // ServerLoginCfgParser, and stores that object in device.extra.
        boolean result = false;
        DeviceItem device = SessionManager.getInstance().device;
        if (device == null) {
            ErrorCodeManager.getInstance().setErrorCode(10002);
        } else if (device.sceneId == 0) {
            NET_DVR_XML_CONFIG_INPUT input = new NET_DVR_XML_CONFIG_INPUT();
            byte[] urlByte = new byte[512];
            ByteUtil.stringToNetSDKByteArray("GET /ISAPI/DisplayDev/Auxiliary/ScreenServer/loginCfg\r\n", urlByte);
            input.lpRequestUrl = urlByte;
            input.dwRequestUrlLen = 512;
            input.lpInBuffer = null;
            NET_DVR_XML_CONFIG_OUTPUT output = new NET_DVR_XML_CONFIG_OUTPUT();
            output.dwOutBufferSize = 10240;
            output.dwStatusSize = 10240;
            output.lpOutBuffer = new byte[10240];
            output.lpStatusBuffer = new byte[10240];
            if (!HCNetSDK.getInstance().NET_DVR_STDXMLConfig(device.index, input, output)) {
                LogUtil.w("NET_DVR_STDXMLConfig failed! " + HCNetSDK.getInstance().NET_DVR_GetLastError());
                ErrorCodeManager.getInstance().setErrorCode(HCNetSDK.getInstance().NET_DVR_GetLastError());
                LogUtil.i("ResponseStatus = " + ByteUtil.netSDKByteToString(output.lpStatusBuffer));
            } else {
                ServerLoginCfgParser loginCfg = new ServerLoginCfgParser();
                String loginCfgXml = ByteUtil.netSDKByteToString(output.lpOutBuffer);
                // Starts the parsed list empty, so device.extra holds only what this reply yields.
                loginCfg.serverLoginCfgs.clear();
                if (!TextUtils.isEmpty(loginCfgXml)) {
                    InputStream stream = null;
                    try {
                        SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
                        stream = new ByteArrayInputStream(loginCfgXml.getBytes("UTF-8"));
                        parser.parse(stream, loginCfg.new ServerLoginHandler());
                        // Closing a ByteArrayInputStream has no effect, so the second close in
                        // finally does no harm.
                        stream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (stream != null) {
                            try {
                                stream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                LogUtil.i("屏幕服务器登录参数【lpStatusBuffer】：" + ByteUtil.netSDKByteToString(output.lpStatusBuffer));
                // A parse exception is only printed, so true is still returned and device.extra
                // may hold a partial or empty list.
                device.extra = loginCfg;
                result = true;
            }
        }
        return result;
    }

    /**
     * 加载电视墙能力，并初始化电视墙信息（存放在
     * {@link com.hikvision.ivms4510hd.manager.VideoWallManager} videoWalls属性中）。
     *
     * @return 是否加载成功。
     */
    public final synchronized boolean loadWallAbility(int wallNo) {
        // Fetches the video-wall capability XML (ability 530) into a 2 MiB buffer, applies
        // defaults, parses the reply and stores the result as device.layout. It then sets
        // SelectionManager.enabled from supportPlan and resets videoWalls to zero-sized
        // placeholders for wallNoFrom..wallNoTo, which the layout rebuild later fills through
        // updateVideoWall. The wallNo argument is used only for the extra per-wall query.
        DeviceItem device = SessionManager.getInstance().device;
        if (device == null) {
            ErrorCodeManager.getInstance().setErrorCode(10002);
            return false;
        } else {
            byte[] videoWallAbilityBuffer = new byte[2 * 1024 * 1024];
            boolean succeed = HCNetSDK.getInstance().NET_DVR_GetDeviceAbility(device.index,
                    530, null, 0, videoWallAbilityBuffer, 2048 * 1024);
            if (!succeed) {
                LogUtil.e("Get video wall ability failed! Error: " + HCNetSDK.getInstance()
                        .NET_DVR_GetLastError());
                ErrorCodeManager.getInstance().setErrorCode(HCNetSDK.getInstance().NET_DVR_GetLastError());
                return false;
            }
            WallCapability wallCapability = new WallCapability();
            String formatAbility = ByteUtil.netSDKByteToString(videoWallAbilityBuffer);

            // Defaults are set before parsing, so any tag missing from the reply keeps its value
            // here; for example, windowModes stays [1].
            wallCapability.windowModes.clear();
            wallCapability.windowModes.add(1);
            wallCapability.notSupportMutilWinMove = false;
            wallCapability.notSupportCrossDisplayNoSplit = false;
            wallCapability.windowBaseX = 1920;
            wallCapability.windowBaseY = 1920;
            wallCapability.maxPictureViewNum = 0;
            wallCapability.winTopAndBottom = false;
            wallCapability.reservedFlag = false;
            wallCapability.supportSubWndAmplify = false;
            wallCapability.supportLEDArea = false;
            wallCapability.supportPlan = false;
            wallCapability.maxPictureViewNumSet = false;
            wallCapability.wallNoFrom = 0;
            wallCapability.wallNoTo = 0;
            wallCapability.supportSubSystemBasicInfo = false;
            wallCapability.supportLongLinkGetSignal = false;
            wallCapability.supportVideoWallAreaMirror = false;
            wallCapability.supportLongLinkGetSignal = false;
            wallCapability.supportWinNoDisplay = false;
            wallCapability.supportWallNPreMonitor = false;
            wallCapability.supportAudioSwitch = false;
            wallCapability.supportSenceCopy = false;
            wallCapability.wndWidthAlignUnit = 0;
            wallCapability.wndHeightAlignUnit = 0;
            wallCapability.supportVideoWallsMirror = false;

            wallCapability.screenControl = new ViewFlags();

            if (!TextUtils.isEmpty(formatAbility)) {
                try {
                    SAXParserFactory factory = SAXParserFactory.newInstance();
                    SAXParser parser = factory.newSAXParser();
                    // CR and LF characters are removed before parsing, so the handler's text
                    // callbacks never see line breaks.
                    String replace = formatAbility.replace("\n", "");
                    String replace1 = replace.replace("\r", "");
                    ByteArrayInputStream stream4Parse = new ByteArrayInputStream(replace1.getBytes("UTF-8"));
                    parser.parse(stream4Parse, wallCapability.new CapabilityHandler());
                    stream4Parse.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // 根据能力设置选择管理器是否启用。
            SelectionManager.getInstance().enabled = wallCapability.supportPlan;
            // Stored before the per-wall query, so that second parse later changes this same
            // stored object.
            device.layout = wallCapability;

            // 初始化电视墙信息
            com.hikvision.ivms4510hd.manager.VideoWallManager.getInstance().videoWalls.clear();
            // Inclusive range. The defaults 0..0 give one wall numbered 0, a range 1..3 gives
            // walls 1, 2 and 3, and a From greater than To leaves the list empty.
            for (int wi = wallCapability.wallNoFrom; wi <= wallCapability.wallNoTo; wi++) {
                WallInfo wall = new WallInfo(wi, 0, 0, 0, 0);
                com.hikvision.ivms4510hd.manager.VideoWallManager.getInstance().videoWalls.add(wall);
            }
            // 多块电视墙再更新一次能力
            if (wallCapability.wallNoTo > 1 && wallNo > 0) {
                // The wall number is cast to a byte at offset 0 of the input buffer, and the first
                // reply buffer is reused for the answer.
                byte[] inBuf = new byte[2 * 1024 * 1024];
                inBuf[0] = (byte) wallNo;
                succeed = HCNetSDK.getInstance().NET_DVR_GetDeviceAbility(device.index,
                        530, inBuf, 0, videoWallAbilityBuffer, 2048 * 1024);
                // A failure here is only logged. The first capability parse stays in place and the
                // method still returns true.
                if (!succeed) {
                    LogUtil.e("通过电视墙墙号获取电视墙能力失败: " + HCNetSDK.getInstance().NET_DVR_GetLastError());
                } else {
                    // The wall's own reply is parsed over the stored capability (device.layout).
                    try {
                        String wallAbility = ByteUtil.netSDKByteToString(videoWallAbilityBuffer).replace("\n", "").replace("\r", "");
                        SAXParserFactory.newInstance().newSAXParser().parse(
                                new ByteArrayInputStream(wallAbility.getBytes("UTF-8")), wallCapability.new CapabilityHandler());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return true;
        }
    }

    /**
     * Reloaded from shared preferences on every setScreenPower call, and it picks the XML request
     * path when true. If the preference lookup returns null, the last value is kept.
     */
    private boolean screenCtrlProtocol = false;

    /**
     * 设置指定电视墙是否打开。
     *
     * @param wallNo 指定电视墙。
     * @param on     是否打开。
     * @return 是否操作成功。
     */
    public final synchronized boolean setScreenPower(int wallNo, boolean on) {
        // Re-reads display positions the same way rebuildWallLayout does and finds the target
        // wall's rows and columns from its bounds. It then sends either an XML open or close
        // request, or two remote-control calls. Returns false when there is no device, when no
        // displays are found, or when the wall has no enabled display.
        DeviceItem device = SessionManager.getInstance().device;
        if (device == null) {
            return false;
        }
        Object temp = SharedPreferenceUtil.get(CustomApp.getInstance(), "screen_control_protocol", false);
        if (temp != null) {
            screenCtrlProtocol = (boolean) temp;
        }
        int i;

        boolean result = true;

        // 获取电视墙信息
        int[] displayArray = getDisplayNumbers(device);
        // Unlike rebuildWallLayout, an empty display list here clears every cached wall and also
        // returns false.
        if (displayArray.length == 0) {
            SparseArray<SparseArray<Object>> actualWalls = new SparseArray<>();
            removeStaleWalls(actualWalls);
            return false;
        }

        HCNetSDKByJNA.INT_ARRAY intArray = new HCNetSDKByJNA.INT_ARRAY(displayArray.length);
        for (i = 0; i < displayArray.length; i++) {
            intArray.iValue[i] = displayArray[i];
        }
        intArray.write();
        HCNetSDKByJNA.INT_ARRAY statusArray = new HCNetSDKByJNA.INT_ARRAY(displayArray.length);
        HCNetSDKByJNA.NET_DVR_VIDEOWALLDISPLAYPOSITION[] videoWallDisplayPositions = (HCNetSDKByJNA.NET_DVR_VIDEOWALLDISPLAYPOSITION[])
                new HCNetSDKByJNA.NET_DVR_VIDEOWALLDISPLAYPOSITION().toArray(displayArray.length);
        Pointer videoWallDisplayPositionsPtr = videoWallDisplayPositions[0].getPointer();
        for (i = 0; i < displayArray.length; i++) {
            videoWallDisplayPositions[i].dwSize = videoWallDisplayPositions[0].size();
        }
        boolean ret = HCNetSDKJNAInstance.getInstance().NET_DVR_GetDeviceConfig(device.index, 1734,
                displayArray.length, intArray.getPointer(), displayArray.length * 4, statusArray.getPointer(),
                videoWallDisplayPositionsPtr, videoWallDisplayPositions[0].size() * displayArray.length);
        // A failed position query is recorded but execution continues. The structures are still
        // read, and the wall lookup below runs on whatever they hold.
        if (!ret) {
            LogUtil.i("NET_DVR_GET_VIDEOWALLDISPLAYPOSITION: " + HCNetSDK.getInstance()
                    .NET_DVR_GetLastError());
            ErrorCodeManager.getInstance().setErrorCode(HCNetSDK.getInstance().NET_DVR_GetLastError());
        }
        for (i = 0; i < displayArray.length; i++) {
            videoWallDisplayPositions[i].read();
        }
        statusArray.read();
        SparseArray<SparseArray<Object>> displays = new SparseArray<>();
        for (i = 0; i < displayArray.length; i++) {
            LogUtil.d("displayArray[i].byEnable = " + videoWallDisplayPositions[i].byEnable + "   displayArray[i].dwVideoWallNo = " + (videoWallDisplayPositions[i].dwVideoWallNo >>> 24));
            if (videoWallDisplayPositions[i].byEnable != 0) {
                int tempWallNo = videoWallDisplayPositions[i].dwVideoWallNo >>> 24;
                SparseArray<Object> wallDisplays = displays.get(tempWallNo);
                if (wallDisplays == null) {
                    wallDisplays = new SparseArray<>();
                    displays.put(tempWallNo, wallDisplays);
                }
                wallDisplays.put(videoWallDisplayPositions[i].dwDisplayNo, videoWallDisplayPositions[i].struRectCfg);
            }
        }
        // A wall with no enabled display is absent from the map, so the method stops with false
        // without setting a new error code.
        SparseArray<Object> wallDisplays = displays.get(wallNo);
        if (wallDisplays == null) {
            return false;
        }
        IntRect wallRect = computeWallRect(wallDisplays, device.layout.windowBaseX, device.layout.windowBaseY);

        int rows = wallRect.height / device.layout.windowBaseY;
        int columns = wallRect.width / device.layout.windowBaseX;
        // The XML path sizes the rectangle as columns * 1920 by rows * 1920. A 2-row, 3-column
        // wall gives width 5760 and height 3840.
        if (screenCtrlProtocol) {
            String lpRequestUrl;
            lpRequestUrl = "PUT /ISAPI/DisplayDev/ScreenCtrl/control\r\n";
            byte[] urlByte = new byte[512];
            ByteUtil.stringToNetSDKByteArray(lpRequestUrl, urlByte);
            HCNetSDKByJNA.NET_DVR_XML_CONFIG_INPUT input = new HCNetSDKByJNA.NET_DVR_XML_CONFIG_INPUT();
            input.dwSize = input.size();
            input.dwRequestUrlLen = 512;
            HCNetSDKByJNA.BYTE_ARRAY ptrUrl = new HCNetSDKByJNA.BYTE_ARRAY(input.dwRequestUrlLen);
            ptrUrl.byValue = urlByte;
            input.lpRequestUrl = ptrUrl.getPointer();
            ptrUrl.write();
            String command = (on ? "open" : "close");
            String lpInbuffer2 = "<ScreenCtrlEx version=\"2.0\">" +
                    "\n" + "<command>" + command + "</command>" +
                    "\n" + "<ScreenPosList>" +
                    "\n" + "<ScreenPos>" +
                    "\n" + "<wallNo>" + wallNo + "</wallNo>" +
                    "\n" + "<Rect>" +
                    "\n" + " <Coordinate>" +
                    "\n" + "<x>0</x>" +
                    "\n" + "<y>0</y>" +
                    "\n" + "</Coordinate>" +
                    "\n" + "<width>" + columns * 1920 + "</width>" +
                    "\n" + "<height>" + 1920 * rows + "</height>" +
                    "\n" + "</Rect>" +
                    "\n" + "</ScreenPos>" +
                    "\n" + "</ScreenPosList>" +
                    "\n" + "</ScreenCtrlEx>" +
                    "\n";

            // Both the declared size and the copied bytes come from getBytes() in the platform
            // default charset, so they match.
            input.dwInBufferSize = lpInbuffer2.getBytes().length;
            HCNetSDKByJNA.BYTE_ARRAY ptrByteInBuffer = new HCNetSDKByJNA.BYTE_ARRAY(input.dwInBufferSize);
            ptrByteInBuffer.byValue = lpInbuffer2.getBytes();
            input.lpInBuffer = ptrByteInBuffer.getPointer();
            ptrByteInBuffer.write();

            HCNetSDKByJNA.NET_DVR_XML_CONFIG_OUTPUT output = new HCNetSDKByJNA.NET_DVR_XML_CONFIG_OUTPUT();
            output.dwSize = output.size();
            // No output buffer is set; only a 1024-byte status buffer is given, and its text is
            // decoded into the error code on failure.
            output.dwStatusSize = 1024;
            HCNetSDKByJNA.BYTE_ARRAY ptrStatusByte = new HCNetSDKByJNA.BYTE_ARRAY(output.dwStatusSize);
            output.lpStatusBuffer = ptrStatusByte.getPointer();
            ptrStatusByte.write();
            input.write();
            output.write();
            LogUtil.d("device.getUserID(" + device.index + ") set Mirrors lpRequestUrl: " + ByteUtil.netSDKByteToString(ptrUrl.byValue));
            LogUtil.d("set Mirrors lpInBuffer: " + ByteUtil.netSDKByteToString(ptrByteInBuffer.byValue));
            ret = HCNetSDKJNAInstance.getInstance().NET_DVR_STDXMLConfig(device.index, input, output);

            if (!ret) {
                LogUtil.d("set Mirrors Areas Failed! " + HCNetSDKJNAInstance.getInstance().NET_DVR_GetLastError());
                ErrorCodeManager.getInstance().setErrorCode(IsapErrorCodeUtils.getIsapErrorCode(output.lpStatusBuffer));
                result = false;
            }
        } else {
            // This path takes rows and columns from the cached WallInfo, which the last layout
            // rebuild set, not from the bounds computed above. A wall missing from videoWalls
            // gives error 10002.
            NET_DVR_SCREEN_CONTROL_V41 screenControl = new NET_DVR_SCREEN_CONTROL_V41();
            WallInfo wall = com.hikvision.ivms4510hd.manager.VideoWallManager.getInstance().findVideoWall(wallNo);
            if (wall == null) {
                ErrorCodeManager.getInstance().setErrorCode(10002);
                return false;
            }
            NET_DVR_RECTCFG_EX netDvrRectcfgEx = new NET_DVR_RECTCFG_EX();
            netDvrRectcfgEx.dwXCoordinate = 0;
            netDvrRectcfgEx.dwYCoordinate = 0;
            // With windowBaseX 1920 and 3 cached columns, the width is 5760.
            netDvrRectcfgEx.dwWidth = device.layout.windowBaseX * wall.columns;
            netDvrRectcfgEx.dwHeight = device.layout.windowBaseY * wall.rows;

            LogUtil.i("区域宽度 = " + netDvrRectcfgEx.dwWidth + " 区域高度 = " + netDvrRectcfgEx.dwHeight);

            NET_DVR_SCREEN_CONTROL_PARAM controlParam = new NET_DVR_SCREEN_CONTROL_PARAM();

            screenControl.struRect = netDvrRectcfgEx;
            screenControl.struControlParam = controlParam;
            screenControl.byWallNo = (byte) wallNo;
            // Reads device.serialPort, which loadSerialAbility sets.
            screenControl.bySerialNo = (byte) device.serialPort.serialNo;

            screenControl.byProtocol = 6;
            // Replaces the control-parameter object assigned a few lines above with a new one.
            screenControl.struControlParam = new NET_DVR_SCREEN_CONTROL_PARAM();
            // Per the log text below, command 1 opens the screens and command 2 closes them.
            screenControl.dwCommand = on ? 1 : 2;

            LogUtil.i("开关屏幕串口号 = " + screenControl.bySerialNo + " 命令 = " + screenControl.dwCommand + " (1为开)");
            // 两种协议各下发一次，只有都失败才算失败
            int failedCount = 0;
            // The same structure is sent first with protocol 6 and then with protocol 4. If the
            // first fails and the second succeeds, failedCount is 1 and true is returned, but the
            // first failure's error code stays recorded.
            boolean succeed = HCNetSDK.getInstance().NET_DVR_RemoteControl(device.index, 1625, screenControl);
            if (!succeed) {
                LogUtil.i("Open Or Close Screen failed (1)! " + HCNetSDK.getInstance()
                        .NET_DVR_GetLastError());
                ErrorCodeManager.getInstance().setErrorCode(HCNetSDK.getInstance().NET_DVR_GetLastError());
                failedCount++;
            }
            screenControl.byProtocol = 4;
            succeed = HCNetSDK.getInstance().NET_DVR_RemoteControl(device.index, 1625, screenControl);
            if (!succeed) {
                LogUtil.i("Open Or Close Screen failed (2)! " + HCNetSDK.getInstance()
                        .NET_DVR_GetLastError());
                ErrorCodeManager.getInstance().setErrorCode(HCNetSDK.getInstance().NET_DVR_GetLastError());
                failedCount++;
            }
            result = failedCount != 2;
        }
        return result;
    }

    /**
     * 获取屏能力。
     *
     * @return 是否获取成功。
     */
    public final synchronized boolean loadDisplayCapabilities() {
        // Sends a GET for the display-device capabilities as an XML pass-through request on the
        // JNA binding. On success it parses the reply into a new CtrlDevAbility and stores it as
        // device.ctrlDevAbility; on failure it decodes the error code from the status buffer.
        DeviceItem device = SessionManager.getInstance().device;
        boolean result = false;
        String lpRequestUrl = "GET /ISAPI/DisplayDev/capabilities\r\n";
        byte[] urlByte = new byte[512];
        ByteUtil.stringToNetSDKByteArray(lpRequestUrl, urlByte);
        HCNetSDKByJNA.NET_DVR_XML_CONFIG_INPUT input = new HCNetSDKByJNA.NET_DVR_XML_CONFIG_INPUT();
        input.dwSize = input.size();
        input.dwRequestUrlLen = 512;

        HCNetSDKByJNA.BYTE_ARRAY ptrUrl = new HCNetSDKByJNA.BYTE_ARRAY("GET /ISAPI/DisplayDev/capabilities\r\n".length());
        ptrUrl.byValue = urlByte;
        input.lpRequestUrl = ptrUrl.getPointer();
        ptrUrl.write();

        HCNetSDKByJNA.NET_DVR_XML_CONFIG_OUTPUT output = new HCNetSDKByJNA.NET_DVR_XML_CONFIG_OUTPUT();
        output.dwSize = output.size();
        output.dwStatusSize = 512;
        HCNetSDKByJNA.BYTE_ARRAY ptrOut = new HCNetSDKByJNA.BYTE_ARRAY(10 * 1024 * 1024);
        output.lpOutBuffer = ptrOut.getPointer();
        output.dwOutBufferSize = 10 * 1024 * 1024;
        HCNetSDKByJNA.BYTE_ARRAY ptrStatusByte = new HCNetSDKByJNA.BYTE_ARRAY(output.dwStatusSize);
        output.lpStatusBuffer = ptrStatusByte.getPointer();
        ptrStatusByte.write();
        input.write();
        output.write();
        boolean ret = HCNetSDKJNAInstance.getInstance().NET_DVR_STDXMLConfig(device.index, input, output);
        if (!ret) {
            int errorCode = IsapErrorCodeUtils.getIsapErrorCode(output.lpStatusBuffer);
            ErrorCodeManager.getInstance().setErrorCode(errorCode);
        } else {
            // The reply is read as text from offset 0 up to the first zero byte of the 10 MiB
            // native buffer.
            String xmlResult = output.lpOutBuffer.getString(0);
            CtrlDevAbility parser = new CtrlDevAbility();
            parser.parseXml(xmlResult);
            device.ctrlDevAbility = parser;
            result = true;
        }
        return result;
    }

    /**
     * 获取中控服务的能力。
     *
     * @return 是否获取成功。
     */
    public final synchronized boolean loadCentralControlCapabilities() {
        // Takes the CtrlDevAbility that loadDisplayCapabilities stored, requests the
        // control-device capabilities as JSON, and attaches the Gson-parsed holder as its
        // ctrlDevInfo. A parse exception is only logged, and true is still returned.
        CtrlDevAbility ctrlDevAbility = SessionManager.getInstance().device.ctrlDevAbility;
        DeviceItem device = SessionManager.getInstance().device;
        boolean result = false;
        String ctrlDevAbilityStr = "GET /ISAPI/DisplayDev/ctrlDev/capabilities?format=json\r\n";
        byte[] urlByte = new byte[512];
        ByteUtil.stringToNetSDKByteArray(ctrlDevAbilityStr, urlByte);
        HCNetSDKByJNA.NET_DVR_XML_CONFIG_INPUT input = new HCNetSDKByJNA.NET_DVR_XML_CONFIG_INPUT();
        input.dwSize = input.size();
        input.dwRequestUrlLen = 512;

        HCNetSDKByJNA.BYTE_ARRAY ptrUrl = new HCNetSDKByJNA.BYTE_ARRAY(ctrlDevAbilityStr.length());
        ptrUrl.byValue = urlByte;
        input.lpRequestUrl = ptrUrl.getPointer();
        ptrUrl.write();

        HCNetSDKByJNA.NET_DVR_XML_CONFIG_OUTPUT output = new HCNetSDKByJNA.NET_DVR_XML_CONFIG_OUTPUT();
        output.dwSize = output.size();
        output.dwStatusSize = 512;
        HCNetSDKByJNA.BYTE_ARRAY ptrOut = new HCNetSDKByJNA.BYTE_ARRAY(10 * 1024 * 1024);
        output.lpOutBuffer = ptrOut.getPointer();
        output.dwOutBufferSize = 10 * 1024 * 1024;
        HCNetSDKByJNA.BYTE_ARRAY ptrStatusByte = new HCNetSDKByJNA.BYTE_ARRAY(output.dwStatusSize);
        output.lpStatusBuffer = ptrStatusByte.getPointer();
        ptrStatusByte.write();
        input.write();
        output.write();
        boolean ret = HCNetSDKJNAInstance.getInstance().NET_DVR_STDXMLConfig(device.index, input, output);
        if (!ret) {
            // The request asks for JSON, so the failure status is decoded with the JSON variant of
            // the error-code parser.
            int errorCode = IsapErrorCodeUtils.getIsapErrorCodeJson(output.lpStatusBuffer);
            ErrorCodeManager.getInstance().setErrorCode(errorCode);
        } else {
            String xmlResult = output.lpOutBuffer.getString(0);
            if (ctrlDevAbilityStr.equalsIgnoreCase("GET /ISAPI/DisplayDev/ctrlDev/capabilities?format=json\r\n")) {
                try {
                    com.google.gson.Gson jsonParser = new com.google.gson.Gson();
                    CtrlDevInfoHolder ctrlDevInfoCap = jsonParser.fromJson(xmlResult, CtrlDevInfoHolder.class);
                    ctrlDevAbility.ctrlDevInfo = ctrlDevInfoCap;
                    LogUtil.d("setCentralControlParamJson", "id: " + ctrlDevInfoCap.ctrlDevInfoCap.id);
                } catch (Exception e) {
                    LogUtil.e("setCentralControlParamJson", e.toString());
                }
            } else {
                ctrlDevAbility.parseXml(xmlResult);
            }
            device.ctrlDevAbility = ctrlDevAbility;
            result = true;
        }
        return result;
    }

    /**
     * 重新加载墙布局信息。
     *
     * @return 是否加载成功。
     */
    public final synchronized boolean reloadWallLayout() {
        // Public entry for the layout rebuild; it holds the same instance lock as the methods it
        // calls.
        return refreshWallLayout();
    }

    /**
     * 获取串口能力。
     *
     * @return 是否获取成功。
     */
    public final synchronized boolean loadSerialAbility() {
        // Fetches the serial-port capability XML (ability 16) into a 2 MiB buffer and parses it
        // with SAX into a new SerialPortConfig, which becomes device.serialPort. An empty reply or
        // a swallowed parse error still stores the new, unfilled config and returns true.
        DeviceItem device = SessionManager.getInstance().device;
        if (device == null) {
            ErrorCodeManager.getInstance().setErrorCode(10002);
            return false;
        } else {
            byte[] serialAbility = new byte[2 * 1024 * 1024];
            boolean ret = HCNetSDK.getInstance().NET_DVR_GetDeviceAbility(device.index,
                    16, null, 0, serialAbility, 2 * 1024 * 1024);
            if (!ret) {
                LogUtil.e("Get serial ability failed! Error: " + HCNetSDK.getInstance()
                        .NET_DVR_GetLastError());
                ErrorCodeManager.getInstance().setErrorCode(HCNetSDK.getInstance().NET_DVR_GetLastError());
                return false;
            } else {
                SerialPortConfig serialParser = new SerialPortConfig();
                String serialAbilityStr = ByteUtil.netSDKByteToString(serialAbility);
                if (!TextUtils.isEmpty(serialAbilityStr)) {
                    try {
                        SAXParserFactory factory = SAXParserFactory.newInstance();
                        SAXParser parser = factory.newSAXParser();
                        ByteArrayInputStream stream = new ByteArrayInputStream(serialAbilityStr.getBytes("UTF-8"));
                        parser.parse(stream, serialParser.new SerialNoHandler());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                LogUtil.i("串口能力集" + ByteUtil.netSDKByteToString(serialAbility));
                device.serialPort = serialParser;
            }
            return true;
        }
    }

}
