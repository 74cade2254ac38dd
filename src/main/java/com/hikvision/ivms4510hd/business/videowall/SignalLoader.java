/*
 * Builds the video-wall list of input signal channels for SessionManager's device, clearing
 * WindowManager2's views and adding one ChannelInfo per accepted signal. loadSignals chooses the
 * path by scene. Scenes 0, 1, 3, 4 and 5 fetch NET_DVR_INPUTSTREAMCFG_V40 records, either record
 * by record through a remote configuration or in one list call, then filter and convert them in
 * addInputSignals. Scene 2 expands the decoder ability XML into numbered channels instead. Scenes
 * 1 and 4 first send ISAPI requests through NET_DVR_STDXMLConfig. Failures are recorded in
 * ErrorCodeManager rather than thrown.
 */
package com.hikvision.ivms4510hd.business.videowall;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.hcnetsdk.jna.HCNetSDKByJNA;
import com.hcnetsdk.jna.HCNetSDKJNAInstance;
import com.hikvision.ivms4510hd.R;
import com.hikvision.ivms4510hd.configuration.CustomApp;
import com.hikvision.ivms4510hd.controller.preview.PlayInfo;
import com.hikvision.ivms4510hd.entity.ChannelInfo;
import com.hikvision.ivms4510hd.entity.ChannelKey;
import com.hikvision.ivms4510hd.entity.ChannelParser;
import com.hikvision.ivms4510hd.entity.DeviceItem;
import com.hikvision.ivms4510hd.entity.LocalInputDecInfo;
import com.hikvision.ivms4510hd.entity.MatchConfig;
import com.hikvision.ivms4510hd.entity.MediaServerConfig;
import com.hikvision.ivms4510hd.entity.TaskInfo;
import com.hikvision.ivms4510hd.manager.SessionManager;
import com.hikvision.ivms4510hd.manager.WindowManager2;
import com.hikvision.ivms4510hd.error.ErrorCodeManager;
import com.hikvision.ivms4510hd.utils.ByteUtil;
import com.hikvision.ivms4510hd.utils.IsapErrorCodeUtils;
import com.hikvision.ivms4510hd.utils.LogUtil;
import com.hikvision.ivms4510hd.utils.NetworkUtil;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_DEVICEINFO_V30;
import com.hikvision.netsdk.NET_DVR_SIGNAL_JOINT_CFG;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Semaphore;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * 信号源加载器。<br>
 */
public class SignalLoader {
    /**
     * Used only by the record-by-record load. loadSignals creates a fresh one-permit semaphore per
     * call and takes the permit before starting the remote configuration. The finishing callback
     * gives the permit back, so the second acquire in loadSignals waits until the last record has
     * been collected. loadSignals is synchronized, so calls on the shared instance do not replace
     * this field mid-load.
     */
    private Semaphore semaphore;

    /**
     * While isFinished is false, signal carries one record. A finishing call passes null, and
     * isSuccess tells whether the transfer ended normally. It is invoked by RemoteConfigCallback2
     * and by SignalTimeoutCallback.
     */
    interface SignalCallback {
        void onSignalReceived(HCNetSDKByJNA.NET_DVR_INPUTSTREAMCFG_V40 signal, boolean isFinished, boolean isSuccess);
    }

    private static SignalLoader instance = null;

    private int loadCount = 0;

    protected SignalLoader() {
    }

    /**
     * Lazily creates the single shared loader. The second null check inside the lock stops two
     * threads that both saw null from each creating an instance.
     */
    public static SignalLoader getInstance() {
        if (instance == null) {
            synchronized (SignalLoader.class) {
                if (instance == null) {
                    instance = new SignalLoader();
                }
            }
        }

        return instance;
    }

    /**
     * Maps a signal type code to a display name, for example 4 to "HDMI" and 15 to "JOINT". Codes
     * 1 to 21 match the codes loadDecoderAbility assigns from names. Codes 5 and 22 come from
     * localized string resources, and any code outside 1 to 22 gives "UNKNOW". addInputSignals
     * stores the result in ChannelInfo.ip.
     */
    public static String getSignalTypeName(int type) {
        String nameStr = "UNKNOW";
        switch (type) {
            case 1:
                nameStr = "BNC";
                break;
            case 2:
                nameStr = "VGA";
                break;
            case 3:
                nameStr = "DVI";
                break;
            case 4:
                nameStr = "HDMI";
                break;
            case 5:
                nameStr = CustomApp.getInstance().getString(R.string.kSignal_normal_netSignal);
                break;
            case 6:
                nameStr = "RGB";
                break;
            case 7:
                nameStr = "DECODER";
                break;
            case 8:
                nameStr = "MATRIX";
                break;
            case 9:
                nameStr = "YPbPr";
                break;
            case 10:
                nameStr = "USB";
                break;
            case 11:
                nameStr = "SDI";
                break;
            case 12:
                nameStr = "UHDI";
                break;
            case 13:
                nameStr = "DP";
                break;
            case 14:
                nameStr = "HDTVI";
                break;
            case 15:
                nameStr = "JOINT";
                break;
            case 16:
                nameStr = "HDBaseT";
                break;
            case 17:
                nameStr = "DVIT";
                break;
            case 18:
                nameStr = "Fusion";
                break;
            case 19:
                nameStr = "VScreen";
                break;
            case 20:
                nameStr = "FIBER";
                break;
            case 21:
                nameStr = "3GSDI";
                break;
            case 22:
                nameStr = CustomApp.getInstance().getString(R.string.kSignal_distributed_netSignal);
                break;
            default:
                nameStr = "UNKNOW";
                break;
        }

        return nameStr;
    }


    /**
     * 添加信号源。<br>
     */
    private static void addInputSignals(ArrayList<HCNetSDKByJNA.NET_DVR_INPUTSTREAMCFG_V40> signalList) {

        // Converts each device record into a ChannelInfo and appends it to WindowManager2's views
        // in list order. The session device is read without a null check, which relies on
        // loadSignals having checked it before calling this.
        for (int i = 0; i < signalList.size(); i++) {

            HCNetSDKByJNA.NET_DVR_INPUTSTREAMCFG_V40 signal = signalList.get(i);
            if (signal.byValid == 0) {       // 过滤掉 无效的 设备
                continue;
            }
            // 过滤类型 7 和 0
            if (signal.byCamMode == 7 || signal.byCamMode == 0) {
                continue;
            }

            /* 拼接源 */
            if (signal.byJointMatrix != 0) {
                continue;
            }

            // Only joint sources (type 15) may carry a joint number. For any other type, a nonzero
            // byJointNo drops the record.
            if (signal.byCamMode != 15){
                if (signal.byJointNo != 0){
                    continue;
                }
            }


            ChannelInfo newChannel = new ChannelInfo();
            // This is always true here, because records with byValid 0 were skipped above.
            newChannel.enabled = signal.byValid != 0;
            // 信号源类型
            newChannel.type = signal.byCamMode;
            // 场景 4 下的拼接源使用 wInputNo 作为通道号
            if(SessionManager.getInstance().device.sceneId == 4 && signal.dwInputSignalNo <=2048 && signal.byCamMode ==15){
                newChannel.chanNo = signal.wInputNo;
            }else{
                newChannel.chanNo = signal.dwInputSignalNo;
            }
            // The device's camera name becomes the serial number shown for the channel.
            newChannel.serialNo = ByteUtil.netSDKByteToString(signal.sCamName);

            // 通道类型名称
            newChannel.ip = SignalLoader.getSignalTypeName(signal.byCamMode);
            // streamType holds the joint number. For joint sources it is later passed as the
            // channel of the joint size query.
            newChannel.streamType = signal.byJointNo;


            // These are the session device's credentials, used only for local signals in the else
            // branch below.
            String deviceUserName = SessionManager.getInstance().device.userName;
            String devicePassword = SessionManager.getInstance().device.password;
            // 网络信号源和分布式网络信号源从 NET_DVR_PU_STREAM_CFG 读取设备信息
            if(5 ==  signal.byCamMode ||
                    22 == signal.byCamMode){
                HCNetSDKByJNA.NET_DVR_PU_STREAM_CFG puConfig = signal.struPuStream;
                byte camMode = signal.byCamMode;
                if (puConfig != null) {
                    // The address, port, user name, password and channel are copied out of the
                    // fixed-size SDK byte fields into a ChannelKey.
                    String ip = ByteUtil.netSDKByteToString(puConfig.struDevChanInfo.struIP.sIpV4);
                    int port = puConfig.struDevChanInfo.wDVRPort;
                    String username = ByteUtil.netSDKByteToString(puConfig.struDevChanInfo.sUserName);
                    String password = ByteUtil.netSDKByteToString(puConfig.struDevChanInfo.sPassword);
                    byte devChannel = puConfig.struDevChanInfo.byChannel;

                    ChannelKey devChanInfo = new ChannelKey(ip, port, username, password, devChannel);
                    switch (camMode) {
                        case 15:
                            devChanInfo.sourceType = 5;
                            break;
                        case 18:
                            devChanInfo.sourceType = 8;
                            break;
                        case 19:
                            devChanInfo.sourceType = 4;
                            break;
                        default:
                            devChanInfo.sourceType = 3;
                            break;
                    }
                    newChannel.devChanInfo = devChanInfo;
                    // 流媒体服务器
                    if (puConfig.struStreamMediaSvrCfg.byValid != 0) {
                        String serverIP = ByteUtil.netSDKByteToString(puConfig.struStreamMediaSvrCfg.struDevIP.sIpV4);
                        int serverPort = puConfig.struStreamMediaSvrCfg.wDevPort;
                        int transmitType = puConfig.struStreamMediaSvrCfg.byTransmitType;

                        newChannel.streamServerInfo = new MediaServerConfig(serverIP, serverPort, transmitType);
                        // streamServerInfo and isLocked are set only when the server block is
                        // marked valid. Otherwise both are left untouched.
                        newChannel.isLocked = true;
                    }
                }

            }else {
                // A local signal keeps no address, only the session device's user name and password.
                newChannel.devChanInfo=new ChannelKey("",0,deviceUserName,devicePassword,0);
            }
            // Joint sources are marked connected, and their size is queried with configuration
            // command 1766, using the joint number in streamType as the channel.
            if (signal.byCamMode == 15) {
                newChannel.isConnected = true;
                // 获取拼接信号源的行列数
                if (newChannel.isConnected) {
                    DeviceItem curDeviceItem = SessionManager.getInstance().device;
                    if (curDeviceItem != null) {
                        NET_DVR_SIGNAL_JOINT_CFG joint = new NET_DVR_SIGNAL_JOINT_CFG();
                        // A failed query only logs a warning. The channel is still added, without
                        // its rows and columns.
                        if (!HCNetSDK.getInstance().NET_DVR_GetDVRConfig(curDeviceItem.index, 1766, newChannel.streamType, joint)) {
                            LogUtil.w("获取拼接信号源规模失败！" + "ErrorCode = " + HCNetSDK.getInstance().NET_DVR_GetLastError());
                        } else {
                            // For type 15 channels, subStreamType carries the joint's row count
                            // and windowNo its column count, so readers of those fields must use
                            // this meaning.
                            newChannel.subStreamType = joint.byRows;
                            newChannel.windowNo = joint.byColumns;
                        }
                    }
                }
            }

            WindowManager2.getInstance().addView(newChannel);
        }
    }

    /**
     * 登录设备。<br>
     */
    public static boolean loginDevice(PlayInfo play) {
        // Logs into play.netSource and, on success, stores the SDK user id in play.channelNo,
        // where logoutDevice finds it. A null play fails without setting an error code. No network
        // connection sets error 10001 before any SDK call, and a failed login records the SDK's
        // last error.
        boolean result = false;

        if (play == null) {
            result = false;
        } else if (!NetworkUtil.isConnected(CustomApp.getInstance().getApplicationContext())) {
            result = false;
            int error = 10001;
            ErrorCodeManager.getInstance().setErrorCode(error);
        } else {
            ChannelKey netSource = play.netSource;
            String deviceIp = netSource.address;
            int devicePort = netSource.port;
            String userName = netSource.userName;
            String password = netSource.password;

            NET_DVR_DEVICEINFO_V30 deviceInfo = new NET_DVR_DEVICEINFO_V30();
            int userId = HCNetSDK.getInstance().NET_DVR_Login_V30(deviceIp, devicePort, userName, password, deviceInfo);

            if (userId < 0) {
                int error = HCNetSDK.getInstance().NET_DVR_GetLastError();
                ErrorCodeManager.getInstance().setErrorCode(error);

                LogUtil.i("ip signal login failed! errorCode = " + error);
                result = false;
            } else {
                // channelNo now holds a login handle rather than a channel number. logoutDevice
                // relies on it being 0 or more.
                play.channelNo = userId;
                result = true;
            }
        }

        return result;
    }

    /**
     * 加载解码器的能力集。<br>
     */
    private static boolean loadDecoderAbility(DeviceItem device) {
        // Used for scene 2. It reads decoder ability 609 as XML into a 2 MiB buffer (2 * 1024 *
        // 1024 bytes), parses its local input entries and expands each entry into numbered
        // channels. A null device sets error 10002, and an SDK failure records its last error. A
        // disabled ability returns false with no error code set.
        boolean result = false;

        if (device == null) {
            result = false;
            int error = 10002;
            ErrorCodeManager.getInstance().setErrorCode(error);
        } else {
            int SIZE = 1024 * 1024 * 2;
            byte[] xmlBuffer = new byte[SIZE];

            if (!HCNetSDK.getInstance().NET_DVR_GetDeviceAbility(device.index, 609, null, 0, xmlBuffer, SIZE)) {
                LogUtil.e("Get decoder ability failed! Error: " + HCNetSDK.getInstance().NET_DVR_GetLastError());

                ErrorCodeManager.getInstance().setErrorCode(HCNetSDK.getInstance().NET_DVR_GetLastError());
                result = false;
            } else {
                LocalInputDecInfo ability = new LocalInputDecInfo();

                String xmlAbility = ByteUtil.netSDKByteToString(xmlBuffer);

                if (ability.inputItems != null) {
                    ability.inputItems.clear();
                }
                ability.inputItems = new ArrayList<>();
                // These defaults hold before parsing. If the XML is empty or parsing fails early,
                // enable stays false and the method returns false.
                ability.supportLocalInputDec = false;
                ability.enable = false;

                if (!TextUtils.isEmpty(xmlAbility)) {
                    try {
                        SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
                        InputStream is = new ByteArrayInputStream(xmlAbility.getBytes("UTF-8"));

                        parser.parse(is, ability.new LocalInputDecHandler());

                        is.close();
                    } catch (Exception e) {
                        // Parse errors are only printed. The method goes on with whatever the
                        // handler had stored before the error.
                        e.printStackTrace();
                    }
                }

                // The views are cleared again on every successful ability call, so the list is
                // replaced even when no channels are added.
                WindowManager2.getInstance().views.clear();
                if (ability.enable) {
                    ArrayList<LocalInputDecInfo.InputItem> list = ability.inputItems;
                    if (!list.isEmpty() && list.size() > 0) {
                        for (int index = 0; index < list.size(); index++) {
                            LocalInputDecInfo.InputItem item = list.get(index);

                            // Each item covers an inclusive range of channel numbers. Example: an
                            // "HDMI" item with firstValue 3 and secondValue 5 adds channels 3, 4
                            // and 5 of type 4, with serial numbers HDMI_1, HDMI_2 and HDMI_3. A
                            // range whose second value is below its first adds nothing.
                            for (int i = item.firstValue; i <= item.secondValue; i++) {
                                ChannelInfo channelInfo = new ChannelInfo();
                                channelInfo.enabled = ability.enable;

                                // Names map to the type codes that getSignalTypeName turns back
                                // into names, with "IP" becoming 5. Unknown names give type 0.
                                switch (item.name) {
                                    case "BNC":
                                        channelInfo.type = 1;
                                        break;
                                    case "VGA":
                                        channelInfo.type = 2;
                                        break;
                                    case "DVI":
                                        channelInfo.type = 3;
                                        break;
                                    case "HDMI":
                                        channelInfo.type = 4;
                                        break;
                                    case "IP":
                                        channelInfo.type = 5;
                                        break;
                                    case "RGB":
                                        channelInfo.type = 6;
                                        break;
                                    case "DECODER":
                                        channelInfo.type = 7;
                                        break;
                                    case "MATRIX":
                                        channelInfo.type = 8;
                                        break;
                                    case "YPbPr":
                                        channelInfo.type = 9;
                                        break;
                                    case "USB":
                                        channelInfo.type = 10;
                                        break;
                                    case "SDI":
                                        channelInfo.type = 11;
                                        break;
                                    case "UHDI":
                                        channelInfo.type = 12;
                                        break;
                                    case "DP":
                                        channelInfo.type = 13;
                                        break;
                                    case "HDTVI":
                                        channelInfo.type = 14;
                                        break;
                                    case "JOINT":
                                        channelInfo.type = 15;
                                        break;
                                    case "HDBaseT":
                                        channelInfo.type = 16;
                                        break;
                                    case "DVIT":
                                        channelInfo.type = 17;
                                        break;
                                    case "Fusion":
                                        channelInfo.type = 18;
                                        break;
                                    case "VScreen":
                                        channelInfo.type = 19;
                                        break;
                                    case "FIBER":
                                        channelInfo.type = 20;
                                        break;
                                    case "3GSDI":
                                        channelInfo.type = 21;
                                        break;
                                    default:
                                        channelInfo.type = 0;
                                        break;
                                }
                                channelInfo.chanNo = i;
                                channelInfo.serialNo = item.name + "_" + (i - item.firstValue + 1);
                                channelInfo.ip = item.name;
                                channelInfo.protocol = 3;

                                WindowManager2.getInstance().addView(channelInfo);
                            }
                        }
                    }

                    // Success depends only on the enabled flag, so an enabled ability with no
                    // input items still returns true, with an empty list.
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * 获取输入信号源。<br>
     *
     * @param userId 登录句柄
     */
    private static List<HCNetSDKByJNA.NET_DVR_INPUTSTREAMCFG_V40> getInputSignalList(int userId) {
        // Uses two SDK calls. The first, with a null buffer and length 0, only fills
        // dwInputSignalNums; the second receives a buffer sized for that many records. The method
        // returns null when either call fails, with the SDK error recorded, or when the device
        // reports no signals, with no error set. Its caller treats null like an empty list.
        List<HCNetSDKByJNA.NET_DVR_INPUTSTREAMCFG_V40> signalList = null;
        HCNetSDKByJNA.NET_DVR_INPUT_SIGNAL_LIST ref = new HCNetSDKByJNA.NET_DVR_INPUT_SIGNAL_LIST();

        ref.dwSize = ref.size();
        ref.pBuffer = null;
        ref.dwBufLen = 0;
        // write() copies the Java fields into the structure's native memory, which the SDK reads.
        // read() after the call copies the SDK's results back.
        ref.write();

        boolean getDeviceSource = HCNetSDKJNAInstance.getInstance().NET_DVR_GetInputSignalList_V40(userId, 0, ref);
        if (!getDeviceSource) {
            LogUtil.i("NET_DVR_GetInputSignalList_V40 byJNA failed! " + HCNetSDK.getInstance().NET_DVR_GetLastError());
            ErrorCodeManager.getInstance().setErrorCode(HCNetSDK.getInstance().NET_DVR_GetLastError());
        } else {
            ref.read();
            LogUtil.d("NET_DVR_GetInputSignalList_V40 signalList.dwInputSignalNums = " + ref.dwInputSignalNums);
            if (ref.dwInputSignalNums > 0) {
                // toArray allocates all records in one contiguous native block, so the first
                // element's pointer and its size times the count describe the whole buffer.
                // Example: 3 records of size s give dwBufLen 3s.
                HCNetSDKByJNA.NET_DVR_INPUTSTREAMCFG_V40[] source = (HCNetSDKByJNA.NET_DVR_INPUTSTREAMCFG_V40[]) new HCNetSDKByJNA.NET_DVR_INPUTSTREAMCFG_V40().toArray(ref.dwInputSignalNums);
                ref.pBuffer = source[0].getPointer();
                ref.dwBufLen = source[0].size() * ref.dwInputSignalNums;
                ref.write();
                source[0].write();

                getDeviceSource = HCNetSDKJNAInstance.getInstance().NET_DVR_GetInputSignalList_V40(userId, 0, ref);
                if (getDeviceSource) {
                    LogUtil.d("NET_DVR_GetInputSignalList_V40 byJNA success! " + source.length);

                    signalList = new ArrayList<>();

                    for (int i = 0; i < source.length; i++) {
                        // Each element is read separately to copy its slice of the shared native
                        // block into its Java fields.
                        source[i].read();

                        signalList.add(source[i]);
                    }
                } else {
                    LogUtil.i("NET_DVR_GetInputSignalList_V40 byJNA failed! " + HCNetSDK.getInstance().NET_DVR_GetLastError());
                    ErrorCodeManager.getInstance().setErrorCode(HCNetSDK.getInstance().NET_DVR_GetLastError());
                }

            }
        }

        return signalList;
    }

    public static void logoutDevice(PlayInfo play) {
        // Only a handle set by loginDevice is logged out. Storing -1 afterwards makes a repeated
        // call do nothing.
        if (play != null && play.channelNo >= 0) {
            HCNetSDK.getInstance().NET_DVR_Logout_V30(play.channelNo);
            play.channelNo = -1;
        }
    }

    /**
     * 加载输入信号源。<br>
     *
     * @return 是否加载成功。
     */
    public synchronized boolean loadSignals() {
        // This is synchronized on the shared instance, so only one load runs at a time. It returns
        // false when there is no session device (error 10002), when the remote configuration fails
        // to start, when loadDecoderAbility fails for scene 2, and for unknown scenes. Otherwise
        // the list scenes return true, even if no signals were found or an error code was
        // recorded.
        boolean result = false;

        DeviceItem currentDevice = SessionManager.getInstance().device;

        if (currentDevice == null) {
            ErrorCodeManager.getInstance().setErrorCode(10002);
            result = false;
        } else {
            // The views are cleared before any path adds channels, so a failed load leaves an
            // empty list.
            WindowManager2.getInstance().views.clear();
            if (currentDevice.sceneId == 1) {
                DeviceItem device = SessionManager.getInstance().device;
                // The ISAPI calls in this class share this setup. The command goes into a 512-byte
                // URL buffer, the reply into a 10 MiB buffer (10 * 1024 * 1024 bytes) and the
                // status into a 512-byte buffer. Each buffer is copied to native memory with
                // write() before the call.
                byte[] url = new byte[512];
                String command = "GET /ISAPI/DisplayDev/Video/streaming/channels";
                ByteUtil.stringToNetSDKByteArray(command, url);
                HCNetSDKByJNA.NET_DVR_XML_CONFIG_INPUT input = new HCNetSDKByJNA.NET_DVR_XML_CONFIG_INPUT();
                input.dwSize = input.size();
                input.dwRequestUrlLen = 512;
                HCNetSDKByJNA.BYTE_ARRAY ptrUrl = new HCNetSDKByJNA.BYTE_ARRAY(input.dwRequestUrlLen);

                ptrUrl.byValue = url;
                input.lpRequestUrl = ptrUrl.getPointer();
                ptrUrl.write();

                //output config
                HCNetSDKByJNA.NET_DVR_XML_CONFIG_OUTPUT output = new HCNetSDKByJNA.NET_DVR_XML_CONFIG_OUTPUT();
                output.dwSize = output.size();
                output.dwStatusSize = 512;
                HCNetSDKByJNA.BYTE_ARRAY outBuffer = new HCNetSDKByJNA.BYTE_ARRAY(10 * 1024 * 1024);
                output.lpOutBuffer = outBuffer.getPointer();
                output.dwOutBufferSize = 10 * 1024 * 1024;

                HCNetSDKByJNA.BYTE_ARRAY statusBuffer = new HCNetSDKByJNA.BYTE_ARRAY(output.dwStatusSize);
                output.lpStatusBuffer = statusBuffer.getPointer();
                statusBuffer.write();

                input.write();
                output.write();
                boolean isGetSignalInfoSuc = HCNetSDKJNAInstance.getInstance().NET_DVR_STDXMLConfig(device.index, input, output);
                if (!isGetSignalInfoSuc) {
                    // On failure, the error code is taken from the ISAPI status text that the
                    // device wrote into the status buffer.
                    int error = IsapErrorCodeUtils.getIsapErrorCode(output.lpStatusBuffer);
                    ErrorCodeManager.getInstance().setErrorCode(
                            error);
                } else {
                    // getString(0) reads the reply text straight from the native output buffer, up
                    // to its first zero byte.
                    String strChannelNum = output.lpOutBuffer.getString(0);
                    ChannelParser rc= new ChannelParser();
                    rc.parse(strChannelNum);

                }
            } else if (currentDevice.sceneId == 4) {
                //启动视频分析检索，查看最大检索个数
                DeviceItem device = SessionManager.getInstance().device;
                // This stays 0 if the capability request or its parsing fails, which skips the
                // channel search.
                int maxMatchResults = 0;
                byte[] url = new byte[512];
                String command = "GET /ISAPI/DisplayDev/Video/streaming/channels/search/capabilities\r\n";
                ByteUtil.stringToNetSDKByteArray(command, url);
                HCNetSDKByJNA.NET_DVR_XML_CONFIG_INPUT input = new HCNetSDKByJNA.NET_DVR_XML_CONFIG_INPUT();
                input.dwSize = input.size();
                input.dwRequestUrlLen = 512;
                HCNetSDKByJNA.BYTE_ARRAY ptrUrl = new HCNetSDKByJNA.BYTE_ARRAY(input.dwRequestUrlLen);

                ptrUrl.byValue = url;
                input.lpRequestUrl = ptrUrl.getPointer();
                ptrUrl.write();

                //output config
                HCNetSDKByJNA.NET_DVR_XML_CONFIG_OUTPUT output = new HCNetSDKByJNA.NET_DVR_XML_CONFIG_OUTPUT();
                output.dwSize = output.size();
                output.dwStatusSize = 512;
                HCNetSDKByJNA.BYTE_ARRAY outBuffer = new HCNetSDKByJNA.BYTE_ARRAY(10 * 1024 * 1024);
                output.lpOutBuffer = outBuffer.getPointer();
                output.dwOutBufferSize = 10 * 1024 * 1024;

                HCNetSDKByJNA.BYTE_ARRAY statusBuffer = new HCNetSDKByJNA.BYTE_ARRAY(output.dwStatusSize);
                output.lpStatusBuffer = statusBuffer.getPointer();
                statusBuffer.write();

                input.write();
                output.write();
                boolean capabilityResult = HCNetSDKJNAInstance.getInstance().NET_DVR_STDXMLConfig(device.index, input, output);
                if (!capabilityResult) {
                    int error = IsapErrorCodeUtils.getIsapErrorCode(output.lpStatusBuffer);
                    ErrorCodeManager.getInstance().setErrorCode(
                            error);
                } else {
                    String strChannelCap = output.lpOutBuffer.getString(0);
                    LogUtil.d("getMaxNetSignal: ability:" + strChannelCap);
                    MatchConfig matchConfig = new MatchConfig();
                    if (!TextUtils.isEmpty(strChannelCap)) {
                        try {
                            SAXParser parser = SAXParserFactory.newInstance().newSAXParser(); //创建SAXParser
                            InputStream is = new ByteArrayInputStream(strChannelCap.getBytes("UTF-8"));
                            // MatchHandler fills matchConfig.maxMatchResults, which becomes the
                            // page size for startVideoChannelSearch.
                            parser.parse(is, matchConfig.new MatchHandler());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    maxMatchResults = matchConfig.maxMatchResults;

                }
                if (maxMatchResults != 0) {
                    startVideoChannelSearch(maxMatchResults);
                }
            }

            // Scenes 1 and 4 reach this point after their ISAPI requests. Scenes 0, 1, 3, 4 and 5
            // then load input signal records, scene 2 loads the decoder ability, and any other
            // scene fails.
            switch (currentDevice.sceneId) {
                case 0:
                case 1:
                case 3:
                case 4:
                case 5:
                    ArrayList<HCNetSDKByJNA.NET_DVR_INPUTSTREAMCFG_V40> hcSignalList = new ArrayList<>();
                    // The device layout decides between the record-by-record remote configuration
                    // and the single list call.
                    boolean versionAbove = currentDevice.layout.supportLongLinkGetSignal;
                    int remoteConfigHandle = -1;
                    semaphore = new Semaphore(1);

                    // 通过远程配置逐条回调获取信号源
                    if (versionAbove) {
                        try {
                            LogUtil.d("hqq","线程1获取信号量");
                            LogUtil.d("hqq_fake",""+Thread.currentThread().getId());
                            // This takes the only permit now. The finishing callback gives it
                            // back, and the acquire after this block waits for that.
                            semaphore.acquire();
                            final SignalCallback callback = new SignalCallback() {
                                @Override
                                public void onSignalReceived(HCNetSDKByJNA.NET_DVR_INPUTSTREAMCFG_V40 signal, boolean isFinished, boolean isSuccess) {
                                    // Records are appended in arrival order. The permit is
                                    // released only by a finishing call, whether
                                    // RemoteConfigCallback2 or SignalTimeoutCallback makes it.
                                    if (!isFinished) {
                                        hcSignalList.add(signal);
                                    } else {
                                        semaphore.release();
                                        if (!isSuccess) {
                                            // Both a device-reported failure and a timeout reach
                                            // this branch. On timeout, SignalTimeoutCallback has
                                            // set 1061 just before calling here.
                                            ErrorCodeManager.getInstance().setErrorCode(1060);
                                        }else {
                                            LogUtil.d("hqq","线程1释放信号量 ");
                                        }
                                    }
                                }
                            };
                            int userID = currentDevice.index;
                            boolean isSuccess = false;

                            // The calling thread needs a Looper for the timeout Handler and for
                            // Looper.loop() below. A Looper the thread already has is reused.
                            if (Looper.myLooper() == null) {
                                Looper.prepare();
                            }

                            // The Handler belongs to this thread's Looper, so its timeout message
                            // runs SignalTimeoutCallback on this thread while Looper.loop() is
                            // blocking.
                            Handler handler = new Handler(new SignalTimeoutCallback(this, callback));


                            HCNetSDKByJNA.fRemoteConfigCallback callBack = new RemoteConfigCallback2(this, handler, callback);
                            HCNetSDKByJNA.INT_ARRAY intArr = new HCNetSDKByJNA.INT_ARRAY(1);
                            intArr.iValue[0] = 0x01000000;
                            intArr.write();
                            // Starts remote configuration 1551 with the single int passed as a
                            // 4-byte buffer. Records then arrive through RemoteConfigCallback2,
                            // and a return of -1 means the configuration did not start.
                            int startResult = HCNetSDKJNAInstance.getInstance().NET_DVR_StartRemoteConfig(userID, 1551, intArr.getPointer(), 4, callBack, null);
                            LogUtil.d("hqq_fake status: ", String.valueOf(startResult));
                            if (startResult == -1) {
                                ErrorCodeManager.getInstance().setErrorCode(HCNetSDK.getInstance().NET_DVR_GetLastError());

                                LogUtil.e("new interface get signalList failed ERROR = " + HCNetSDK.getInstance().NET_DVR_GetLastError());
                            } else {
                                // Blocks here, handling the Handler's messages, until the Looper
                                // is quit. RemoteConfigCallback2 quits it on the finishing call,
                                // and SignalTimeoutCallback quits it on timeout.
                                Looper.loop();
                                // The handle is kept so the configuration can be stopped after the
                                // records are collected.
                                remoteConfigHandle = startResult;
                                isSuccess = true;
                            }

                            // On a failed start the permit is returned and break leaves the
                            // switch, so result stays false and no signals are added.
                            if (!isSuccess) {
                                semaphore.release();
                                LogUtil.d("hqq","线程1释放信号量 ");
                                break;
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            // An interrupted acquire falls through to the collection step below
                            // with the list still empty.
                            semaphore.release();
                            LogUtil.d("hqq","线程1释放信号量 ");
                        }
                    } else {
                        // This path gets all records in one call. A null or empty result adds
                        // nothing.
                        List<HCNetSDKByJNA.NET_DVR_INPUTSTREAMCFG_V40> signalList = getInputSignalList(currentDevice.index);
                        if (signalList != null && signalList.size() > 0) {
                            hcSignalList.addAll(signalList);
                        }
                    }

                    try {
                        LogUtil.d("hqq","线程2企图获取信号量 wait");
                        // For the remote configuration, this waits until the finishing callback
                        // has released the permit. For the single list call, the permit is free
                        // and this passes at once.
                        semaphore.acquire();
                        LogUtil.d("hqq", "线程2获取信号量");
                        if (remoteConfigHandle >= 0) {
                            // The remote configuration is stopped only if it was started.
                            HCNetSDKJNAInstance.getInstance().NET_DVR_StopRemoteConfig(remoteConfigHandle);
                        }
                        addInputSignals(hcSignalList);
                        LogUtil.d("hqq", "线程2释放信号量 ");
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        LogUtil.d("hqq","线程1释放信号量 ");
                    } finally {
                        // The permit is returned whether or not the wait was interrupted.
                        semaphore.release();
                    }
                    // 场景 0 下为信号源关联流媒体服务器信息
                    if(currentDevice.sceneId==0){
                        // This runs after addInputSignals, so the views hold this load's channels.
                        // A null task list leaves every channel's serverLoginCfg unset.
                        ArrayList <ChannelInfo> views =WindowManager2.getInstance().views;
                        ArrayList<TaskInfo> taskInfoList =currentDevice.extra.serverLoginCfgs;
                        if(taskInfoList!=null){
                            for(ChannelInfo channelInfo :views){
                                for(TaskInfo taskInfo : taskInfoList){
                                    // A channel takes the first task whose input number equals its
                                    // channel number. Channels without a match are left unchanged.
                                    if(channelInfo.chanNo == taskInfo.inputNo){
                                        channelInfo.serverLoginCfg=taskInfo;
                                        break;
                                    }
                                }
                            }
                        }

                    }
                    // The list scenes report success here however many signals were found.
                    result = true;
                    break;
                case 2:
                    result = loadDecoderAbility(currentDevice);
                    break;

                default:
                    result = false;
                    break;
            }
        }

        return result;
    }

    /**
     * 启动视频通道检索
     *
     * @param maxMatchResults 每次检索的情况下，最大结果个数
     */

    private static boolean startVideoChannelSearch(int maxMatchResults) {
        // Pages through the device's channel search. Each page asks for at most maxMatchResults
        // entries starting at position, and every reply is handed to ChannelParser. It returns
        // false at the first failed request, with the ISAPI status code recorded, and true after
        // the last page.
        boolean result = false;

        DeviceItem device = SessionManager.getInstance().device;
        byte[] url = new byte[512];
        String command;
        String reviseCommand;
        String requestPath = "/ISAPI/DisplayDev/Video/streaming/channels/search";
        command = "POST " + requestPath + "\r\n";
        ByteUtil.stringToNetSDKByteArray(command, url);
        HCNetSDKByJNA.NET_DVR_XML_CONFIG_INPUT input = new HCNetSDKByJNA.NET_DVR_XML_CONFIG_INPUT();
        input.dwSize = input.size();
        input.dwRequestUrlLen = 512;
        HCNetSDKByJNA.BYTE_ARRAY ptrUrl = new HCNetSDKByJNA.BYTE_ARRAY(input.dwRequestUrlLen);
        ptrUrl.byValue = url;
        input.lpRequestUrl = ptrUrl.getPointer();
        ptrUrl.write();

        //output config
        HCNetSDKByJNA.NET_DVR_XML_CONFIG_OUTPUT output = new HCNetSDKByJNA.NET_DVR_XML_CONFIG_OUTPUT();
        output.dwSize = output.size();
        output.dwStatusSize = 512;
        HCNetSDKByJNA.BYTE_ARRAY outBuffer = new HCNetSDKByJNA.BYTE_ARRAY(10 * 1024 * 1024);
        output.lpOutBuffer = outBuffer.getPointer();
        output.dwOutBufferSize = 10 * 1024 * 1024;

        ptrUrl = new HCNetSDKByJNA.BYTE_ARRAY(output.dwStatusSize);
        output.lpStatusBuffer = ptrUrl.getPointer();
        ptrUrl.write();
        input.write();
        output.write();
        // count starts at maxMatchResults so that the loop runs at least once. Positions are
        // 1-based.
        int count = maxMatchResults;
        int position = 1;
        // 返回数量不小于每次最大个数时继续检索下一页
        while (count >= maxMatchResults) {
            String xml = "<StreamInChanSearchCond version=\"2.0\"><searchID>%s</searchID><maxMatchResults>%d</maxMatchResults><searchResultsPosition>%d</searchResultsPosition></StreamInChanSearchCond>";
            // Each page gets a new random searchID. Example: with maxMatchResults 64 and pages
            // returning 64, 64 and 10 entries, positions go 1, 65, 129. The loop ends after the
            // third page because 10 is below 64, and a page of 0 entries also ends it.
            reviseCommand = String.format(Locale.getDefault(), xml, UUID.randomUUID().toString(), maxMatchResults, position);
            // The input length is the byte length of this page's XML and is set anew for every
            // page.
            input.dwInBufferSize = reviseCommand.getBytes().length;
            HCNetSDKByJNA.BYTE_ARRAY jPtr = new HCNetSDKByJNA.BYTE_ARRAY(input.dwInBufferSize);
            jPtr.byValue = reviseCommand.getBytes();
            input.lpInBuffer = jPtr.getPointer();
            jPtr.write();

            input.write();
            if (!HCNetSDKJNAInstance.getInstance().NET_DVR_STDXMLConfig(device.index, input, output)) {
                int error = IsapErrorCodeUtils.getIsapErrorCode(output.lpStatusBuffer);
                ErrorCodeManager.getInstance().setErrorCode(
                        error);
                return result;
            }
            // read() refreshes output's Java fields from native memory after the call.
            output.read();
            String strVideoChannelSearchResult = output.lpOutBuffer.getString(0);

            ChannelParser rc= new ChannelParser();
            rc.parse(strVideoChannelSearchResult);
            // rc.count is the number of entries the parser found on this page. It both advances
            // position and decides whether another page is requested.
            count = rc.count;
            position = position + count;
        }

        result = true;
        return result;
    }
}
