// Stand-in for the vendor network SDK's JNA binding (com.hcnetsdk.jna.HCNetSDKByJNA), which
// cannot be had. The structures are real JNA structures with the fields the app uses; the methods
// are answered by a Java implementation handed out by HCNetSDKJNAInstance (no native SDK library).
package com.hcnetsdk.jna;

import com.sun.jna.Callback;
import com.sun.jna.Library;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.ptr.IntByReference;

import java.util.Arrays;
import java.util.List;

/**
 * Only these entry points are declared, whereas the native binding declares many more SDK calls
 * and constants, so code using any other call will not compile against this stub.
 */
public interface HCNetSDKByJNA extends Library {

    class BYTE_ARRAY extends Structure {
        public byte[] byValue;

        public BYTE_ARRAY(int iLen) {
            byValue = new byte[iLen];
        }

        @Override
        protected List<String> getFieldOrder() {
            return Arrays.asList("byValue");
        }
    }

    class INT_ARRAY extends Structure {
        public int[] iValue;

        public INT_ARRAY(int iLen) {
            iValue = new int[iLen];
        }

        @Override
        protected List<String> getFieldOrder() {
            return Arrays.asList("iValue");
        }
    }

    class NET_DVR_IPADDR extends Structure {
        public byte[] sIpV4 = new byte[16];
        public byte[] byIPv6 = new byte[128];

        @Override
        protected List<String> getFieldOrder() {
            return Arrays.asList("sIpV4", "byIPv6");
        }
    }

    class NET_DVR_RECTCFG_EX extends Structure {
        public int dwXCoordinate;
        public int dwYCoordinate;
        public int dwWidth;
        public int dwHeight;
        public byte[] byRes = new byte[4];

        @Override
        protected List<String> getFieldOrder() {
            return Arrays.asList("dwXCoordinate", "dwYCoordinate", "dwWidth", "dwHeight", "byRes");
        }
    }

    class NET_DVR_USER_LOGIN_INFO extends Structure {
        public byte[] sDeviceAddress = new byte[129];
        public byte byUseTransport;
        public short wPort;
        public byte[] sUserName = new byte[64];
        public byte[] sPassword = new byte[64];
        public Pointer cbLoginResult;
        public Pointer pUser;
        public boolean bUseAsynLogin;
        public byte[] byRes2 = new byte[128];

        public NET_DVR_USER_LOGIN_INFO() {
        }

        public NET_DVR_USER_LOGIN_INFO(Pointer p) {
            super(p);
        }

        @Override
        protected List<String> getFieldOrder() {
            return Arrays.asList("sDeviceAddress", "byUseTransport", "wPort", "sUserName", "sPassword",
                    "cbLoginResult", "pUser", "bUseAsynLogin", "byRes2");
        }
    }

    class NET_DVR_DEVICEINFO_V30 extends Structure {
        public byte[] sSerialNumber = new byte[48];
        public byte byAlarmInPortNum;
        public byte byAlarmOutPortNum;
        public byte byDiskNum;
        public byte byDVRType;
        public byte byChanNum;
        public byte byStartChan;
        public byte byAudioChanNum;
        public byte byIPChanNum;
        public short wDevType;
        public byte[] byRes = new byte[10];

        @Override
        protected List<String> getFieldOrder() {
            return Arrays.asList("sSerialNumber", "byAlarmInPortNum", "byAlarmOutPortNum", "byDiskNum", "byDVRType",
                    "byChanNum", "byStartChan", "byAudioChanNum", "byIPChanNum", "wDevType", "byRes");
        }
    }

    class NET_DVR_DEVICEINFO_V40 extends Structure {
        public NET_DVR_DEVICEINFO_V30 struDeviceV30 = new NET_DVR_DEVICEINFO_V30();
        public byte bySupportLock;
        public byte byRetryLoginTime;
        public byte byPasswordLevel;
        public byte byRes1;
        public int dwSurplusLockTime;
        public byte[] byRes2 = new byte[256];

        public NET_DVR_DEVICEINFO_V40() {
        }

        public NET_DVR_DEVICEINFO_V40(Pointer p) {
            super(p);
        }

        @Override
        protected List<String> getFieldOrder() {
            return Arrays.asList("struDeviceV30", "bySupportLock", "byRetryLoginTime", "byPasswordLevel", "byRes1",
                    "dwSurplusLockTime", "byRes2");
        }
    }

    class NET_DVR_XML_CONFIG_INPUT extends Structure {
        public int dwSize;
        public Pointer lpRequestUrl;
        public int dwRequestUrlLen;
        public Pointer lpInBuffer;
        public int dwInBufferSize;
        public int dwRecvTimeOut;
        public byte[] byRes = new byte[32];

        @Override
        protected List<String> getFieldOrder() {
            return Arrays.asList("dwSize", "lpRequestUrl", "dwRequestUrlLen", "lpInBuffer", "dwInBufferSize",
                    "dwRecvTimeOut", "byRes");
        }
    }

    class NET_DVR_XML_CONFIG_OUTPUT extends Structure {
        public int dwSize;
        public Pointer lpOutBuffer;
        public int dwOutBufferSize;
        public int dwReturnedXMLSize;
        public Pointer lpStatusBuffer;
        public int dwStatusSize;
        public byte[] byRes = new byte[32];

        @Override
        protected List<String> getFieldOrder() {
            return Arrays.asList("dwSize", "lpOutBuffer", "dwOutBufferSize", "dwReturnedXMLSize", "lpStatusBuffer",
                    "dwStatusSize", "byRes");
        }
    }

    class NET_DVR_VIDEOWALLDISPLAYPOSITION extends Structure {
        public int dwSize;
        public byte byEnable;
        public byte byCoordinateType;
        public byte[] byRes1 = new byte[2];
        public int dwVideoWallNo;
        public int dwDisplayNo;
        public NET_DVR_RECTCFG_EX struRectCfg = new NET_DVR_RECTCFG_EX();
        public byte[] byRes2 = new byte[64];

        public NET_DVR_VIDEOWALLDISPLAYPOSITION() {
        }

        public NET_DVR_VIDEOWALLDISPLAYPOSITION(Pointer p) {
            super(p);
        }

        @Override
        protected List<String> getFieldOrder() {
            return Arrays.asList("dwSize", "byEnable", "byCoordinateType", "byRes1", "dwVideoWallNo", "dwDisplayNo",
                    "struRectCfg", "byRes2");
        }
    }

    class NET_DVR_DISPLAYPARAM extends Structure {
        public int dwDisplayNo;
        public byte byDispChanType;
        public byte[] byRes = new byte[11];

        @Override
        protected List<String> getFieldOrder() {
            return Arrays.asList("dwDisplayNo", "byDispChanType", "byRes");
        }
    }

    class NET_DVR_DISPLAYCFG extends Structure {
        public int dwSize;
        public NET_DVR_DISPLAYPARAM[] struDisplayParam = new NET_DVR_DISPLAYPARAM[512];
        public byte[] byRes = new byte[128];

        public NET_DVR_DISPLAYCFG() {
            fillDisplayParams();
        }

        public NET_DVR_DISPLAYCFG(Pointer p) {
            super(p);
            fillDisplayParams();
        }

        private void fillDisplayParams() {
            for (int i = 0; i < struDisplayParam.length; i++) {
                struDisplayParam[i] = new NET_DVR_DISPLAYPARAM();
            }
        }

        @Override
        protected List<String> getFieldOrder() {
            return Arrays.asList("dwSize", "struDisplayParam", "byRes");
        }
    }

    class NET_DVR_MATRIX_DECCHAN_CONTROL extends Structure {
        public int dwSize;
        public byte byDecChanScaleStatus;
        public byte byDecodeDelay;
        public byte byEnableAudio;
        public byte byRes1;
        public byte[] byRes = new byte[60];

        public NET_DVR_MATRIX_DECCHAN_CONTROL() {
        }

        public NET_DVR_MATRIX_DECCHAN_CONTROL(Pointer p) {
            super(p);
        }

        @Override
        protected List<String> getFieldOrder() {
            return Arrays.asList("dwSize", "byDecChanScaleStatus", "byDecodeDelay", "byEnableAudio", "byRes1", "byRes");
        }
    }

    class NET_DVR_SUBSYSTEMINFO_V40 extends Structure {
        public byte bySubSystemType;
        public byte byChan;
        public byte byLoginType;
        public byte bySlotNum;
        public NET_DVR_IPADDR struSubSystemIP = new NET_DVR_IPADDR();
        public short wSubSystemPort;
        public byte byBelongBoard;
        public byte byAudioChanStartNum;
        public byte[] sSerialNumber = new byte[48];
        public byte[] byRes = new byte[16];

        @Override
        protected List<String> getFieldOrder() {
            return Arrays.asList("bySubSystemType", "byChan", "byLoginType", "bySlotNum", "struSubSystemIP",
                    "wSubSystemPort", "byBelongBoard", "byAudioChanStartNum", "sSerialNumber", "byRes");
        }
    }

    class NET_DVR_ALLSUBSYSTEMINFO_V40 extends Structure {
        public int dwSize;
        public NET_DVR_SUBSYSTEMINFO_V40[] struSubSystemInfo = new NET_DVR_SUBSYSTEMINFO_V40[120];
        public byte[] byRes = new byte[8];

        public NET_DVR_ALLSUBSYSTEMINFO_V40() {
            for (int i = 0; i < struSubSystemInfo.length; i++) {
                struSubSystemInfo[i] = new NET_DVR_SUBSYSTEMINFO_V40();
            }
        }

        @Override
        protected List<String> getFieldOrder() {
            return Arrays.asList("dwSize", "struSubSystemInfo", "byRes");
        }
    }

    class NET_DVR_SUBSYSTEM_BASIC_INFO extends Structure {
        public int dwSize;
        public byte bySubSystemType;
        public byte bySubSystemNo;
        public byte byInterfaceType;
        public byte byDevNo;
        public int dwChan;
        public NET_DVR_IPADDR struSubSystemIP = new NET_DVR_IPADDR();
        public short wSubSystemPort;
        public byte byBelongBoard;
        public byte byRes1;
        public byte[] sSerialNumber = new byte[48];
        public int dwStartChanNo;
        public byte[] byRes = new byte[32];

        public NET_DVR_SUBSYSTEM_BASIC_INFO() {
        }

        public NET_DVR_SUBSYSTEM_BASIC_INFO(Pointer p) {
            super(p);
        }

        @Override
        protected List<String> getFieldOrder() {
            return Arrays.asList("dwSize", "bySubSystemType", "bySubSystemNo", "byInterfaceType", "byDevNo", "dwChan",
                    "struSubSystemIP", "wSubSystemPort", "byBelongBoard", "byRes1", "sSerialNumber", "dwStartChanNo",
                    "byRes");
        }
    }

    class NET_DVR_DEV_CHAN_INFO extends Structure {
        public NET_DVR_IPADDR struIP = new NET_DVR_IPADDR();
        public short wDVRPort;
        public byte byChannel;
        public byte byTransProtocol;
        public byte byTransMode;
        public byte byFactoryType;
        public byte[] byRes = new byte[2];
        public byte[] sUserName = new byte[32];
        public byte[] sPassword = new byte[16];

        @Override
        protected List<String> getFieldOrder() {
            return Arrays.asList("struIP", "wDVRPort", "byChannel", "byTransProtocol", "byTransMode", "byFactoryType",
                    "byRes", "sUserName", "sPassword");
        }
    }

    class NET_DVR_STREAM_MEDIA_SERVER_CFG extends Structure {
        public byte byValid;
        public byte[] byRes1 = new byte[3];
        public NET_DVR_IPADDR struDevIP = new NET_DVR_IPADDR();
        public short wDevPort;
        public byte byTransmitType;
        public byte[] byRes2 = new byte[69];

        @Override
        protected List<String> getFieldOrder() {
            return Arrays.asList("byValid", "byRes1", "struDevIP", "wDevPort", "byTransmitType", "byRes2");
        }
    }

    class NET_DVR_PU_STREAM_CFG extends Structure {
        public int dwSize;
        public NET_DVR_STREAM_MEDIA_SERVER_CFG struStreamMediaSvrCfg = new NET_DVR_STREAM_MEDIA_SERVER_CFG();
        public NET_DVR_DEV_CHAN_INFO struDevChanInfo = new NET_DVR_DEV_CHAN_INFO();

        @Override
        protected List<String> getFieldOrder() {
            return Arrays.asList("dwSize", "struStreamMediaSvrCfg", "struDevChanInfo");
        }
    }

    class NET_DVR_INPUTSTREAMCFG_V40 extends Structure {
        public int dwSize;
        public byte byValid;
        public byte byCamMode;
        public short wInputNo;
        public byte[] sCamName = new byte[32];
        public NET_DVR_PU_STREAM_CFG struPuStream = new NET_DVR_PU_STREAM_CFG();
        public byte byJointMatrix;
        public byte byJointNo;
        public byte[] byRes1 = new byte[2];
        public int dwInputSignalNo;
        public byte[] byRes = new byte[120];

        public NET_DVR_INPUTSTREAMCFG_V40() {
        }

        public NET_DVR_INPUTSTREAMCFG_V40(Pointer p) {
            super(p);
        }

        @Override
        protected List<String> getFieldOrder() {
            return Arrays.asList("dwSize", "byValid", "byCamMode", "wInputNo", "sCamName", "struPuStream",
                    "byJointMatrix", "byJointNo", "byRes1", "dwInputSignalNo", "byRes");
        }
    }

    class NET_DVR_INPUT_SIGNAL_LIST extends Structure {
        public int dwSize;
        public Pointer pBuffer;
        public int dwBufLen;
        public int dwInputSignalNums;
        public byte[] byRes = new byte[32];

        @Override
        protected List<String> getFieldOrder() {
            return Arrays.asList("dwSize", "pBuffer", "dwBufLen", "dwInputSignalNums", "byRes");
        }
    }

    class NET_DVR_STD_CONFIG extends Structure {
        public Pointer lpCondBuffer;
        public int dwCondSize;
        public Pointer lpInBuffer;
        public int dwInSize;
        public Pointer lpOutBuffer;
        public int dwOutSize;
        public Pointer lpStatusBuffer;
        public int dwStatusSize;
        public byte[] byRes = new byte[32];

        public NET_DVR_STD_CONFIG() {
        }

        public NET_DVR_STD_CONFIG(Pointer p) {
            super(p);
        }

        @Override
        protected List<String> getFieldOrder() {
            return Arrays.asList("lpCondBuffer", "dwCondSize", "lpInBuffer", "dwInSize", "lpOutBuffer", "dwOutSize",
                    "lpStatusBuffer", "dwStatusSize", "byRes");
        }
    }

    class NET_DVR_LED_AREA_COND extends Structure {
        public int dwSize;
        public int dwVideoWallNo;
        public int dwLEDAreaNo;
        public byte[] byRes = new byte[32];

        public NET_DVR_LED_AREA_COND() {
        }

        public NET_DVR_LED_AREA_COND(Pointer p) {
            super(p);
        }

        @Override
        protected List<String> getFieldOrder() {
            return Arrays.asList("dwSize", "dwVideoWallNo", "dwLEDAreaNo", "byRes");
        }
    }

    class NET_DVR_LED_AREA_INFO_LIST extends Structure {
        public int dwSize;
        public Pointer lpstruBuffer;
        public int dwBufferSize;
        public int dwLEDAreaNum;
        public byte[] byRes = new byte[32];

        public NET_DVR_LED_AREA_INFO_LIST() {
        }

        public NET_DVR_LED_AREA_INFO_LIST(Pointer p) {
            super(p);
        }

        @Override
        protected List<String> getFieldOrder() {
            return Arrays.asList("dwSize", "lpstruBuffer", "dwBufferSize", "dwLEDAreaNum", "byRes");
        }
    }

    class NET_DVR_LED_AREA_INFO extends Structure {
        public int dwSize;
        public int dwLEDAreaNo;
        public NET_DVR_RECTCFG_EX struRect = new NET_DVR_RECTCFG_EX();
        public int[] dwaOutputNo = new int[512];
        public byte byAreaType;
        public byte[] byRes = new byte[31];

        public NET_DVR_LED_AREA_INFO() {
        }

        public NET_DVR_LED_AREA_INFO(Pointer p) {
            super(p);
        }

        @Override
        protected List<String> getFieldOrder() {
            return Arrays.asList("dwSize", "dwLEDAreaNo", "struRect", "dwaOutputNo", "byAreaType", "byRes");
        }
    }

    interface fRemoteConfigCallback extends Callback {
        void invoke(int dwType, Pointer lpBuffer, int dwBufLen, Pointer pUserData);
    }

    int NET_DVR_Login_V40(Pointer pLoginInfo, Pointer lpDeviceInfo);

    boolean NET_DVR_STDXMLConfig(int lUserID, NET_DVR_XML_CONFIG_INPUT lpInputParam, NET_DVR_XML_CONFIG_OUTPUT lpOutputParam);

    boolean NET_DVR_GetDeviceConfig(int lUserID, int dwCommand, int dwCount, Pointer lpInBuffer, int dwInBufferSize,
            Pointer lpStatusList, Pointer lpOutBuffer, int dwOutBufferSize);

    boolean NET_DVR_GetDVRConfig(int lUserID, int dwCommand, int lChannel, Pointer lpOutBuffer, int dwOutBufferSize,
            IntByReference lpBytesReturned);

    int NET_DVR_GetLastError();

    boolean NET_DVR_MatrixGetDecChanCfg(int lUserID, int dwDecChanNum, Pointer lpInter);

    boolean NET_DVR_MatrixSetDecChanCfg(int lUserID, int dwDecChanNum, Pointer lpInter);

    boolean NET_DVR_MatrixGetSubSystemInfo_V40(int lUserID, NET_DVR_ALLSUBSYSTEMINFO_V40 lpInter);

    int NET_DVR_StartRemoteConfig(int lUserID, int dwCommand, Pointer lpInBuffer, int dwInBufferLen,
            fRemoteConfigCallback cbStateCallback, Pointer pUserData);

    boolean NET_DVR_StopRemoteConfig(int lHandle);

    boolean NET_DVR_GetInputSignalList_V40(int lUserID, int dwDevNum, NET_DVR_INPUT_SIGNAL_LIST lpInputSignalList);

    boolean NET_DVR_GetSTDConfig(int lUserID, int dwCommand, Pointer lpConfigParam);
}
