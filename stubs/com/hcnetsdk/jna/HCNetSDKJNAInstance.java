// Stand-in for the vendor network SDK's JNA loader (com.hcnetsdk.jna.HCNetSDKJNAInstance), which
// cannot be had. Instead of loading the native SDK library it hands out a Java implementation of
// HCNetSDKByJNA that answers every call from the in-memory device model shared with the JNI
// stand-in (com.hikvision.netsdk.DeviceModel) and from the call's input. Structures passed as
// pointers are read and written through JNA memory, as the native SDK does; the last error is the
// model's one, which HCNetSDK.NET_DVR_GetLastError also reads.
package com.hcnetsdk.jna;

import com.hikvision.netsdk.DeviceModel;
import com.sun.jna.Memory;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.ptr.IntByReference;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HCNetSDKJNAInstance {

    private static final HCNetSDKByJNA instance = new ModelSdk();

    private HCNetSDKJNAInstance() {
    }

    public static HCNetSDKByJNA getInstance() {
        return instance;
    }

    private static final class ModelSdk implements HCNetSDKByJNA {

        /** SDK commands and status values the implementation answers. */
        private static final int GET_VIDEOWALLDISPLAYNO = 1732;
        private static final int GET_VIDEOWALLDISPLAYPOSITION = 1734;
        private static final int GET_ALL_VIDEOWALL_INPUT_SIGNAL = 1551;
        private static final int GET_ALL_SUBSYSTEM_BASIC_INFO = 1554;
        private static final int GET_LED_AREA_INFO_LIST = 9295;
        private static final int CALLBACK_TYPE_STATUS = 0;
        private static final int CALLBACK_TYPE_DATA = 2;
        private static final int CALLBACK_STATUS_SUCCESS = 1000;
        private static final int ERR_NO_ENOUGH_BUF = 43;

        /** Remote-config sessions started and not yet stopped. */
        private final Set<Integer> remoteConfigs = Collections.synchronizedSet(new HashSet<Integer>());

        private static DeviceModel model() {
            return DeviceModel.get();
        }

        // ------------------------------------------------------------ login

        @Override
        public int NET_DVR_Login_V40(Pointer pLoginInfo, Pointer lpDeviceInfo) {
            if (pLoginInfo == null || lpDeviceInfo == null) {
                DeviceModel.fail(DeviceModel.ERR_PARAMETER);
                return -1;
            }
            // Only the address, port, user name and password are read. byUseTransport,
            // bUseAsynLogin, cbLoginResult and pUser are ignored, so login is always synchronous
            // and cbLoginResult is never invoked. The native SDK, with bUseAsynLogin set, returns
            // at once and reports the result through that callback.
            NET_DVR_USER_LOGIN_INFO loginInfo = new NET_DVR_USER_LOGIN_INFO(pLoginInfo);
            loginInfo.read();
            String address = cString(loginInfo.sDeviceAddress);
            int port = loginInfo.wPort & 0xFFFF;
            DeviceModel model = model();
            int userId = model.login(address, port, cString(loginInfo.sUserName), cString(loginInfo.sPassword));
            int error = DeviceModel.getLastError();

            NET_DVR_DEVICEINFO_V40 deviceInfo = new NET_DVR_DEVICEINFO_V40(lpDeviceInfo);
            deviceInfo.read();
            if (userId < 0) {
                if (error == DeviceModel.ERR_PASSWORD) {
                    deviceInfo.byRetryLoginTime = (byte) model.retriesLeft(address, port);
                    deviceInfo.write();
                }
                DeviceModel.setLastError(error);
                return -1;
            }
            synchronized (model) {
                DeviceModel.Device device = model.device(userId);
                // Only the device type, serial number, channel count, start channel and retries
                // left are filled in. The other device-info fields, such as alarm ports, disks and
                // IP channels, keep whatever the caller's memory held rather than being set from a
                // device.
                deviceInfo.struDeviceV30.wDevType = (short) device.deviceType;
                putString(device.serialNumber, deviceInfo.struDeviceV30.sSerialNumber);
                deviceInfo.struDeviceV30.byChanNum = (byte) device.channels;
                deviceInfo.struDeviceV30.byStartChan = 1;
                deviceInfo.byRetryLoginTime = (byte) device.retriesLeft;
            }
            deviceInfo.write();
            DeviceModel.ok();
            return userId;
        }

        @Override
        public int NET_DVR_GetLastError() {
            return DeviceModel.getLastError();
        }

        // ------------------------------------------------------------ ISAPI pass-through

        @Override
        public boolean NET_DVR_STDXMLConfig(int lUserID, NET_DVR_XML_CONFIG_INPUT lpInputParam,
                NET_DVR_XML_CONFIG_OUTPUT lpOutputParam) {
            if (lpInputParam == null || lpOutputParam == null || lpInputParam.lpRequestUrl == null
                    || lpInputParam.dwRequestUrlLen <= 0) {
                return DeviceModel.fail(DeviceModel.ERR_PARAMETER);
            }
            // dwRecvTimeOut is ignored: the reply comes at once from the in-memory model, with no
            // wait and no timeout as over a network link.
            String request = cString(lpInputParam.lpRequestUrl.getByteArray(0, lpInputParam.dwRequestUrlLen));
            String body = null;
            if (lpInputParam.lpInBuffer != null && lpInputParam.dwInBufferSize > 0) {
                body = new String(lpInputParam.lpInBuffer.getByteArray(0, lpInputParam.dwInBufferSize),
                        StandardCharsets.UTF_8);
            }
            DeviceModel model = model();
            String reply = model.isapi(lUserID, request, body);
            if (reply == null) {
                int error = DeviceModel.getLastError();
                putStatus(lpOutputParam, model.statusXml(request));
                DeviceModel.setLastError(error);
                return false;
            }
            if (lpOutputParam.lpOutBuffer != null) {
                byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
                if (bytes.length + 1 > lpOutputParam.dwOutBufferSize) {
                    return DeviceModel.fail(ERR_NO_ENOUGH_BUF);
                }
                lpOutputParam.lpOutBuffer.write(0, bytes, 0, bytes.length);
                lpOutputParam.lpOutBuffer.setByte(bytes.length, (byte) 0);
                lpOutputParam.dwReturnedXMLSize = bytes.length;
            }
            putStatus(lpOutputParam, model.statusXml(request));
            lpOutputParam.write();
            return DeviceModel.ok();
        }

        // ------------------------------------------------------------ wall displays

        @Override
        public boolean NET_DVR_GetDeviceConfig(int lUserID, int dwCommand, int dwCount, Pointer lpInBuffer,
                int dwInBufferSize, Pointer lpStatusList, Pointer lpOutBuffer, int dwOutBufferSize) {
            DeviceModel model = model();
            DeviceModel.Device device = model.device(lUserID);
            if (device == null) {
                return false;
            }
            // Only the video-wall display-position command is answered. Every other command fails
            // with ERR_NOT_SUPPORT, although the native SDK serves many commands through this
            // call.
            if (dwCommand != GET_VIDEOWALLDISPLAYPOSITION) {
                return DeviceModel.fail(DeviceModel.ERR_NOT_SUPPORT);
            }
            if (dwCount <= 0 || lpInBuffer == null || lpStatusList == null || lpOutBuffer == null
                    || dwInBufferSize < dwCount * 4) {
                return DeviceModel.fail(DeviceModel.ERR_PARAMETER);
            }
            int size = new NET_DVR_VIDEOWALLDISPLAYPOSITION().size();
            if (dwOutBufferSize < size * dwCount) {
                return DeviceModel.fail(ERR_NO_ENOUGH_BUF);
            }
            int[] displayNos = lpInBuffer.getIntArray(0, dwCount);
            synchronized (model) {
                int baseX = device.ability.optInt("windowBaseX", 1920);
                int baseY = device.ability.optInt("windowBaseY", 1920);
                for (int i = 0; i < dwCount; i++) {
                    NET_DVR_VIDEOWALLDISPLAYPOSITION position = new NET_DVR_VIDEOWALLDISPLAYPOSITION(
                            lpOutBuffer.share((long) i * size));
                    position.read();
                    int status = DeviceModel.ERR_PARAMETER;
                    position.byEnable = 0;
                    for (DeviceModel.Wall wall : device.walls) {
                        for (DeviceModel.Display display : wall.displays) {
                            if (display.no == displayNos[i]) {
                                position.dwSize = size;
                                position.byEnable = 1;
                                position.dwVideoWallNo = wall.no << 24;
                                position.dwDisplayNo = display.no;
                                position.struRectCfg.dwXCoordinate = display.column * baseX;
                                position.struRectCfg.dwYCoordinate = display.row * baseY;
                                position.struRectCfg.dwWidth = baseX;
                                position.struRectCfg.dwHeight = baseY;
                                status = 0;
                            }
                        }
                    }
                    position.write();
                    lpStatusList.setInt((long) i * 4, status);
                }
            }
            return DeviceModel.ok();
        }

        @Override
        public boolean NET_DVR_GetDVRConfig(int lUserID, int dwCommand, int lChannel, Pointer lpOutBuffer,
                int dwOutBufferSize, IntByReference lpBytesReturned) {
            DeviceModel model = model();
            DeviceModel.Device device = model.device(lUserID);
            if (device == null) {
                return false;
            }
            // Only the display-number command is answered, and lChannel is ignored. Any other
            // command fails with ERR_NOT_SUPPORT, unlike the native call, which serves many
            // configuration commands.
            if (dwCommand != GET_VIDEOWALLDISPLAYNO) {
                return DeviceModel.fail(DeviceModel.ERR_NOT_SUPPORT);
            }
            if (lpOutBuffer == null) {
                return DeviceModel.fail(DeviceModel.ERR_PARAMETER);
            }
            NET_DVR_DISPLAYCFG displayCfg = new NET_DVR_DISPLAYCFG(lpOutBuffer);
            if (dwOutBufferSize < displayCfg.size()) {
                return DeviceModel.fail(ERR_NO_ENOUGH_BUF);
            }
            displayCfg.read();
            displayCfg.dwSize = displayCfg.size();
            int count = 0;
            synchronized (model) {
                for (DeviceModel.Wall wall : device.walls) {
                    for (DeviceModel.Display display : wall.displays) {
                        if (count < displayCfg.struDisplayParam.length) {
                            displayCfg.struDisplayParam[count++].dwDisplayNo = display.no;
                        }
                    }
                }
            }
            for (int i = count; i < displayCfg.struDisplayParam.length; i++) {
                displayCfg.struDisplayParam[i].dwDisplayNo = 0;
            }
            displayCfg.write();
            if (lpBytesReturned != null) {
                lpBytesReturned.setValue(displayCfg.size());
            }
            return DeviceModel.ok();
        }

        // ------------------------------------------------------------ decoder channels (audio)

        @Override
        public boolean NET_DVR_MatrixGetDecChanCfg(int lUserID, int dwDecChanNum, Pointer lpInter) {
            if (lpInter == null) {
                return DeviceModel.fail(DeviceModel.ERR_PARAMETER);
            }
            DeviceModel model = model();
            DeviceModel.Wall wall = model.wall(lUserID, dwDecChanNum >>> 24);
            if (wall == null) {
                return false;
            }
            // The decoder channel number is split here by this stub's own packing: the top byte
            // selects the wall, bits 16 to 23 and the low 16 bits go to the model. No device
            // decodes it.
            boolean audio = model.audio(wall, dwDecChanNum & 0xFFFF, (dwDecChanNum >> 16) & 0xFF);
            if (DeviceModel.getLastError() != 0) {
                return false;
            }
            NET_DVR_MATRIX_DECCHAN_CONTROL control = new NET_DVR_MATRIX_DECCHAN_CONTROL(lpInter);
            control.read();
            control.dwSize = control.size();
            control.byEnableAudio = (byte) (audio ? 1 : 0);
            control.write();
            return DeviceModel.ok();
        }

        @Override
        public boolean NET_DVR_MatrixSetDecChanCfg(int lUserID, int dwDecChanNum, Pointer lpInter) {
            if (lpInter == null) {
                return DeviceModel.fail(DeviceModel.ERR_PARAMETER);
            }
            NET_DVR_MATRIX_DECCHAN_CONTROL control = new NET_DVR_MATRIX_DECCHAN_CONTROL(lpInter);
            control.read();
            DeviceModel model = model();
            DeviceModel.Wall wall = model.wall(lUserID, dwDecChanNum >>> 24);
            if (wall == null) {
                return false;
            }
            // byEnableAudio: 1 opens the audio, 2 closes it
            return model.setAudio(wall, dwDecChanNum & 0xFFFF, (dwDecChanNum >> 16) & 0xFF, control.byEnableAudio == 1);
        }

        // ------------------------------------------------------------ subsystems

        @Override
        public boolean NET_DVR_MatrixGetSubSystemInfo_V40(int lUserID, NET_DVR_ALLSUBSYSTEMINFO_V40 lpInter) {
            if (lpInter == null) {
                return DeviceModel.fail(DeviceModel.ERR_PARAMETER);
            }
            if (model().device(lUserID) == null) {
                return false;
            }
            // The model's devices have no subsystem boards: every entry is reported empty.
            lpInter.dwSize = lpInter.size();
            for (NET_DVR_SUBSYSTEMINFO_V40 info : lpInter.struSubSystemInfo) {
                info.bySubSystemType = 0;
            }
            lpInter.write();
            return DeviceModel.ok();
        }

        // ------------------------------------------------------------ remote config (long link)

        @Override
        public int NET_DVR_StartRemoteConfig(int lUserID, int dwCommand, Pointer lpInBuffer, int dwInBufferLen,
                final fRemoteConfigCallback cbStateCallback, final Pointer pUserData) {
            DeviceModel model = model();
            DeviceModel.Device device = model.device(lUserID);
            if (device == null) {
                return -1;
            }
            if (cbStateCallback == null) {
                DeviceModel.fail(DeviceModel.ERR_PARAMETER);
                return -1;
            }
            // lpInBuffer and dwInBufferLen are ignored. Only the input-signal and subsystem
            // commands are accepted, and any other remote-config command fails with
            // ERR_NOT_SUPPORT.
            final List<Structure> records = new ArrayList<Structure>();
            switch (dwCommand) {
                case GET_ALL_VIDEOWALL_INPUT_SIGNAL:
                    synchronized (model) {
                        for (DeviceModel.Signal signal : device.signals) {
                            records.add(signalRecord(model, device, signal));
                        }
                    }
                    break;
                case GET_ALL_SUBSYSTEM_BASIC_INFO:
                    // The model's devices have no subsystem boards: the session ends without data.
                    break;
                default:
                    DeviceModel.fail(DeviceModel.ERR_NOT_SUPPORT);
                    return -1;
            }
            final int handle = model.newHandle();
            remoteConfigs.add(handle);
            // All records are known before the session starts and are replayed on a separate
            // daemon thread per session. After them comes one success status, so no device failure
            // status ever reaches the callback.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    for (Structure record : records) {
                        if (!remoteConfigs.contains(handle)) {
                            return;
                        }
                        Memory memory = new Memory(record.size());
                        byte[] bytes = record.getPointer().getByteArray(0, record.size());
                        memory.write(0, bytes, 0, bytes.length);
                        cbStateCallback.invoke(CALLBACK_TYPE_DATA, memory, (int) memory.size(), pUserData);
                    }
                    if (remoteConfigs.contains(handle)) {
                        Memory status = new Memory(4);
                        status.setInt(0, CALLBACK_STATUS_SUCCESS);
                        cbStateCallback.invoke(CALLBACK_TYPE_STATUS, status, 4, pUserData);
                    }
                }
            }, "RemoteConfig-" + handle);
            thread.setDaemon(true);
            thread.start();
            DeviceModel.ok();
            return handle;
        }

        @Override
        public boolean NET_DVR_StopRemoteConfig(int lHandle) {
            // The callback thread sends nothing more once its session is stopped.
            return remoteConfigs.remove(lHandle) ? DeviceModel.ok() : DeviceModel.fail(DeviceModel.ERR_ORDER);
        }

        // ------------------------------------------------------------ input signals

        @Override
        public boolean NET_DVR_GetInputSignalList_V40(int lUserID, int dwDevNum,
                NET_DVR_INPUT_SIGNAL_LIST lpInputSignalList) {
            if (lpInputSignalList == null) {
                return DeviceModel.fail(DeviceModel.ERR_PARAMETER);
            }
            // dwDevNum is ignored: every input signal of the logged-in device is returned,
            // whatever device number the caller gives.
            DeviceModel model = model();
            DeviceModel.Device device = model.device(lUserID);
            if (device == null) {
                return false;
            }
            List<NET_DVR_INPUTSTREAMCFG_V40> records = new ArrayList<NET_DVR_INPUTSTREAMCFG_V40>();
            synchronized (model) {
                for (DeviceModel.Signal signal : device.signals) {
                    records.add(signalRecord(model, device, signal));
                }
            }
            lpInputSignalList.dwInputSignalNums = records.size();
            if (lpInputSignalList.pBuffer != null) {
                int size = new NET_DVR_INPUTSTREAMCFG_V40().size();
                if (lpInputSignalList.dwBufLen < size * records.size()) {
                    return DeviceModel.fail(ERR_NO_ENOUGH_BUF);
                }
                for (int i = 0; i < records.size(); i++) {
                    byte[] bytes = records.get(i).getPointer().getByteArray(0, size);
                    lpInputSignalList.pBuffer.write((long) i * size, bytes, 0, bytes.length);
                }
            }
            lpInputSignalList.write();
            return DeviceModel.ok();
        }

        /** One input signal of the device as the SDK describes it; its memory already holds the fields. */
        private static NET_DVR_INPUTSTREAMCFG_V40 signalRecord(DeviceModel model, DeviceModel.Device device,
                DeviceModel.Signal signal) {
            NET_DVR_INPUTSTREAMCFG_V40 record = new NET_DVR_INPUTSTREAMCFG_V40();
            record.dwSize = record.size();
            record.byValid = 1;
            record.byCamMode = (byte) signal.camMode;
            record.wInputNo = (short) signal.no;
            record.dwInputSignalNo = signal.no;
            putString(signal.name, record.sCamName);
            if (signal.sourcePort != 0) {
                DeviceModel.Device source = null;
                for (DeviceModel.Device d : model.devices) {
                    if (d.port == signal.sourcePort && (source == null || d.address.equals(device.address))) {
                        source = d;
                    }
                }
                NET_DVR_PU_STREAM_CFG pu = record.struPuStream;
                pu.dwSize = pu.size();
                if (source != null) {
                    putString(source.address, pu.struDevChanInfo.struIP.sIpV4);
                    pu.struDevChanInfo.wDVRPort = (short) source.port;
                    putString(source.user, pu.struDevChanInfo.sUserName);
                    putString(source.password, pu.struDevChanInfo.sPassword);
                }
                pu.struDevChanInfo.byChannel = (byte) signal.sourceChannel;
            }
            record.write();
            return record;
        }

        // ------------------------------------------------------------ LED areas

        @Override
        public boolean NET_DVR_GetSTDConfig(int lUserID, int dwCommand, Pointer lpConfigParam) {
            DeviceModel model = model();
            DeviceModel.Device device = model.device(lUserID);
            if (device == null) {
                return false;
            }
            // Only the LED-area list command is answered. Other standard-config commands fail with
            // ERR_NOT_SUPPORT, unlike the native call, which serves many of them.
            if (dwCommand != GET_LED_AREA_INFO_LIST) {
                return DeviceModel.fail(DeviceModel.ERR_NOT_SUPPORT);
            }
            if (lpConfigParam == null) {
                return DeviceModel.fail(DeviceModel.ERR_PARAMETER);
            }
            NET_DVR_STD_CONFIG config = new NET_DVR_STD_CONFIG(lpConfigParam);
            config.read();
            if (config.lpCondBuffer == null || config.lpOutBuffer == null) {
                return DeviceModel.fail(DeviceModel.ERR_PARAMETER);
            }
            NET_DVR_LED_AREA_COND cond = new NET_DVR_LED_AREA_COND(config.lpCondBuffer);
            cond.read();
            NET_DVR_LED_AREA_INFO_LIST list = new NET_DVR_LED_AREA_INFO_LIST(config.lpOutBuffer);
            list.read();
            // The wall may come as a plain number or packed into the top byte.
            int wallNo = cond.dwVideoWallNo > 0xFFFFFF ? cond.dwVideoWallNo >>> 24 : cond.dwVideoWallNo;
            DeviceModel.Wall wall = model.wall(lUserID, wallNo);
            // A wall that is not found gives zero areas and false, with the error left as the
            // model's wall lookup set it.
            if (wall == null) {
                list.dwLEDAreaNum = 0;
                list.write();
                return false;
            }
            synchronized (model) {
                List<DeviceModel.LedArea> areas = new ArrayList<DeviceModel.LedArea>(wall.ledAreas);
                if (cond.dwLEDAreaNo != 0 && cond.dwLEDAreaNo != 0xFFFFFFFF) {
                    areas.clear();
                    for (DeviceModel.LedArea area : wall.ledAreas) {
                        if (area.no == cond.dwLEDAreaNo) {
                            areas.add(area);
                        }
                    }
                }
                list.dwLEDAreaNum = areas.size();
                if (list.lpstruBuffer != null) {
                    int size = new NET_DVR_LED_AREA_INFO().size();
                    if (list.dwBufferSize < size * areas.size()) {
                        list.write();
                        return DeviceModel.fail(ERR_NO_ENOUGH_BUF);
                    }
                    for (int i = 0; i < areas.size(); i++) {
                        DeviceModel.LedArea area = areas.get(i);
                        NET_DVR_LED_AREA_INFO info = new NET_DVR_LED_AREA_INFO(list.lpstruBuffer.share((long) i * size));
                        info.dwSize = size;
                        info.dwLEDAreaNo = area.no;
                        info.byAreaType = (byte) area.type;
                        info.struRect.dwXCoordinate = area.x;
                        info.struRect.dwYCoordinate = area.y;
                        info.struRect.dwWidth = area.width;
                        info.struRect.dwHeight = area.height;
                        for (int j = 0; j < info.dwaOutputNo.length; j++) {
                            info.dwaOutputNo[j] = j < area.outputs.length ? area.outputs[j] : 0;
                        }
                        info.write();
                    }
                }
            }
            list.write();
            return DeviceModel.ok();
        }

        // ------------------------------------------------------------ helpers

        /** Writes the device's status text into the status buffer, when the caller gave one. */
        private static void putStatus(NET_DVR_XML_CONFIG_OUTPUT output, String status) {
            if (output.lpStatusBuffer == null || output.dwStatusSize <= 0 || status == null) {
                return;
            }
            byte[] bytes = status.getBytes(StandardCharsets.UTF_8);
            int length = Math.min(bytes.length, output.dwStatusSize - 1);
            output.lpStatusBuffer.write(0, bytes, 0, length);
            output.lpStatusBuffer.setByte(length, (byte) 0);
        }

        /** The text of a NUL-terminated SDK byte array. */
        private static String cString(byte[] bytes) {
            int length = 0;
            while (length < bytes.length && bytes[length] != 0) {
                length++;
            }
            return new String(bytes, 0, length, StandardCharsets.UTF_8);
        }

        /** Copies text into a fixed SDK byte array, NUL-terminated and cut to fit. */
        private static void putString(String text, byte[] target) {
            java.util.Arrays.fill(target, (byte) 0);
            if (text == null) {
                return;
            }
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(bytes, 0, target, 0, Math.min(bytes.length, target.length - 1));
        }
    }
}
