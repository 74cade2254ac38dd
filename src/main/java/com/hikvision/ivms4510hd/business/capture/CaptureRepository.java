/*
 * Captures JPEG snapshots from video channels through the SDK and saves reduced copies under the
 * capture folder on external storage. startCaptures walks the channel list and picks a login route
 * per channel type. It logs in or reuses a stored handle, then calls captureJpeg, which hands the
 * picture bytes to saveScaledJpeg; failures become PlayerConfig entries from buildErrorResult. The
 * sessions map, filled by startCaptures and keyed by chanNo, is the state shared with logoutAll,
 * which releases the login handles kept in each entry's windowIndex.
 */
package com.hikvision.ivms4510hd.business.capture;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;
import android.util.SparseArray;

import com.hikvision.ivms4510hd.configuration.CustomApp;
import com.hikvision.ivms4510hd.entity.ChannelInfo;
import com.hikvision.ivms4510hd.entity.ChannelKey;
import com.hikvision.ivms4510hd.manager.DeviceManager;
import com.hikvision.ivms4510hd.manager.SessionManager;
import com.hikvision.ivms4510hd.error.ErrorCodeManager;
import com.hikvision.ivms4510hd.utils.FileUtils;
import com.hikvision.ivms4510hd.utils.LogUtil;
import com.hikvision.ivms4510hd.utils.NetworkUtil;
import com.hikvision.ivms4510hd.view.wall.node.DeviceView;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.INT_PTR;
import com.hikvision.netsdk.NET_DVR_DEVICEINFO_V30;
import com.hikvision.netsdk.NET_DVR_JPEGPARA;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class CaptureRepository implements CaptureSource {
    //成员变量-----------------------------------------------------------------------
    private static final String captureDir = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/iVMS-4510HD/capture";
    /**
     * Maps chanNo to the ChannelInfo of the latest startCaptures batch. windowIndex holds that
     * channel's login handle, negative when logged out. bitrate is raised each time startCaptures
     * uses a handle and lowered by each logout in logoutAll.
     */
    private SparseArray<ChannelInfo> sessions  = new SparseArray<>();

    //基本方法-----------------------------------------------------------------------
    /**
     * 根据 Document 获取 抓图分辨率索引
     *
     * @param xmlInfo
     * @return index
     */
    private static int parseResolutionIndex(String xmlInfo) {
        // Returns the smallest index value among the ResolutionEntry index elements of the first
        // ManualCapture element. It returns 255 when the XML is null or empty, and -1 when parsing
        // fails or no entry has an index. Callers treat only -1 as failure, so 255 reaches the
        // capture call as the picture size. Example: entries with indices 3, 1 and 5 give 1.
        DocumentBuilderFactory dbf;
        DocumentBuilder db;
        Document dom;
        int index;

        if (xmlInfo == null || "".equals(xmlInfo))
            return 255;

        try {
            dbf = DocumentBuilderFactory.newInstance();
            db = dbf.newDocumentBuilder();
            dom = db.parse(new InputSource(new StringReader(xmlInfo)));
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            return -1;
        } catch (SAXException e) {
            e.printStackTrace();
            return -1;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }

        // Merges adjacent text nodes so getFirstChild below returns the whole index text.
        dom.normalize();
        NodeList captures = dom.getElementsByTagName("ManualCapture");
        if (captures != null && captures.getLength() > 0) {
            Element root = (Element) captures.item(0);
            NodeList list = root
                    .getElementsByTagName("ResolutionEntry");
            if (list != null && list.getLength() > 0) {
                List<Integer> listRes = new ArrayList<>();
                for (int i = 0; i < list.getLength(); i++) {
                    Element node = (Element) list.item(i);
                    NodeList indexNodes = node.getElementsByTagName("index");
                    if (indexNodes != null && indexNodes.getLength() > 0) {
                        String val = indexNodes.item(0).getFirstChild()
                                .getNodeValue();
                        // 索引值统计
                        listRes.add(Integer.valueOf(val));
                    }
                }
                index = listRes.size() > 0 ? findMinIndex(listRes) : -1;
            } else {
                index = -1;
            }
        } else {
            index = -1;
        }
        return index;
    }

    /**
     * 登录
     *
     * @param ip 设备ip
     * @param port 设备端口
     * @param username 登录用户名
     * @param password 登录密码
     * @return 登录句柄, 失败返回-1
     */
    private static int loginDevice(String ip, int port, String username, String password){
        // Returns the SDK login handle, or -1 after recording an error code in ErrorCodeManager:
        // 10001 when the device has no network connection, otherwise the SDK's last error. Only a
        // non-negative handle means success, matching the userId >= 0 checks in startCaptures.
        if (!NetworkUtil.isConnected(CustomApp.getInstance().getApplicationContext())) {
            ErrorCodeManager.getInstance().setErrorCode(10001);
            return -1;
        }
        NET_DVR_DEVICEINFO_V30 deviceInfo = new NET_DVR_DEVICEINFO_V30();
        int userId = HCNetSDK.getInstance().NET_DVR_Login_V30(ip, port, username, password, deviceInfo);
        int errorCode;
        if (userId < 0) {
            errorCode = HCNetSDK.getInstance().NET_DVR_GetLastError();
            ErrorCodeManager.getInstance().setErrorCode(errorCode);
            LogUtil.i("ip signal login failed! errorCode = " + errorCode);
            return -1;
        }
        return userId;
    }

    /**
     * 抓取JPG图像
     * @param userId
     * @param channel
     * @param sdkChannel
     * @param jpegpara
     * @return
     */
    private static PlayerConfig captureJpeg(int userId, int channel, int sdkChannel, NET_DVR_JPEGPARA jpegpara){
        // Captures one JPEG from sdkChannel into a 1 MB buffer and saves a reduced copy. The
        // result carries channel, the app channel number, not sdkChannel. On success picturePath
        // is set and errorCode stays -1. Otherwise buildErrorResult supplies 23 when the SDK
        // capture fails, 1055 when the storage check fails and 1057 when saving fails. 1055 is one
        // of the two codes that make startCaptures abort the whole batch.
        PlayerConfig config = new PlayerConfig();
        config.channel = channel;
        INT_PTR intPtr = new INT_PTR();//定义临时变量
        byte[] picData = new byte[1024 * 1024];// 1.0 MB
        if (HCNetSDK.getInstance().NET_DVR_CaptureJPEGPicture_NEW(userId, sdkChannel,
                jpegpara, picData, picData.length, intPtr)) {
            config = new PlayerConfig();
            config.channel = channel;

            if (!FileUtils.checkSDCard()) {
                return buildErrorResult(channel, 1055);
            }

            String imagePath = saveScaledJpeg(picData, channel);
            if (imagePath != null) {
                config.picturePath = imagePath;
                config.success = true;
            } else {
                config.success = false;
                config = buildErrorResult(channel, 1057);
            }
        } else {
            config = buildErrorResult(channel,
                    23);
        }
        return config;
    }

    /**
     * 生成抓图怡然分辨率获取的xml结构
     *
     * @param channel 通道号
     * @return xml结构
     */
    private static String buildAbilityXml(int channel) {
        // Builds the ability request body with no XML declaration: a JpegCaptureAbility root with
        // version 2.0 and one channelNO child holding the channel number as text. It returns null
        // on any exception, which queryAbility turns into a null result.
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document dom = db.newDocument();
            Element root = dom.createElement("JpegCaptureAbility");
            root.setAttribute("version", "2.0");
            Element e = dom.createElement("channelNO");
            e.setTextContent(String.valueOf(channel));
            root.appendChild(e);
            dom.appendChild(root);

            Transformer tran = TransformerFactory.newInstance().newTransformer();
            tran.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            tran.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter writer = new StringWriter();
            tran.transform(new DOMSource(dom), new StreamResult(writer));
            String xmlStr = writer.toString();
            return xmlStr;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     *
     * 对比图片并压缩
     * @param picData
     * @param channel
     * @return 返回图片路径
     */
    private static String saveScaledJpeg(byte[] picData, int channel){
        // Writes a copy of the capture at most 500 pixels on its longer side and near 100 KB to
        // captureDir, named from the channel number and the current milliseconds. It returns that
        // path, or null when decoding, rotation or writing fails. Example: 1920x1080 has ratio
        // 1.78, so the target is 500x281.25; inSampleSize is min(round(3.84), round(3.84)) = 4, so
        // the image decodes at 480x270 and is then scaled to 500x281. Pictures within 500x500 keep
        // their size with inSampleSize 1.
        int maxLength = 500;
        String imagePath = captureDir + File.separator + channel + "_" + System.currentTimeMillis()
                + ".jpg";
        // 采用的是原始尺寸

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(picData, 0, picData.length, options);

        float inWidth = (float) options.outWidth;
        float inHeight = (float) options.outHeight;
        float ratio =  inWidth / inHeight;

        if (inWidth > maxLength || inHeight > maxLength) {
            // A ratio below 1 pins the height to 500, a ratio above 1 pins the width, and exactly
            // 1 gives 500x500.
            if (ratio < 1.0f) {
                inWidth = maxLength * ratio ;
                inHeight = maxLength;
            } else if (ratio > 1.0f) {
                inWidth = maxLength ;
                inHeight = maxLength / ratio;
            } else {
                inWidth = maxLength ;
                inHeight = maxLength ;
            }
        }

        // Sampling only reduces memory during decoding; createScaledBitmap below sets the exact
        // target size.
        if (options.outWidth > inWidth || options.outHeight > inHeight) {
            options.inSampleSize = Math.min(
                Math.round((float) options.outWidth / inWidth),
                Math.round((float) options.outHeight / inHeight));
        } else {
            options.inSampleSize = 1;
        }

        options.inJustDecodeBounds = false;
        Bitmap bitmap = null;

        try {
            bitmap = BitmapFactory.decodeByteArray(picData, 0, picData.length,
                options);
        } catch (OutOfMemoryError E) {
            E.printStackTrace();
            return null;
        }

        if (bitmap == null) {
            return null;
        } else {
            Bitmap compressedBitmap = Bitmap.createScaledBitmap(bitmap,
                (int) inWidth, (int) inHeight, true);
            // createScaledBitmap can hand back the source object itself, so the source is recycled
            // only when it is a separate bitmap.
            if (compressedBitmap != bitmap) {
                bitmap.recycle();
            }

            Bitmap result;
            try {
                File myImagePath = new File(captureDir);
                File file = new File(imagePath);

                // 如果目录路径不存在则创建
                if (!myImagePath.exists()) {
                    myImagePath.mkdirs();
                }

                // 如果imagePath对应的图片不存在则创建
                if (!file.exists()) {
                    file.createNewFile();
                }
                // Writes the original capture buffer to the target path first, because
                // ExifInterface reads the orientation tag from that file; the file is replaced
                // below with the recompressed bytes.
                FileOutputStream raw = new FileOutputStream(file);
                try {
                    raw.write(picData);
                } finally {
                    raw.close();
                }

                // 根据拍摄的jpg旋转bitmap
                ExifInterface exif = new ExifInterface(imagePath);
                int orientation = exif.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_UNDEFINED);
                Matrix matrix = new Matrix();
                // Any other orientation value leaves the matrix at identity, so the bitmap is
                // copied without turning.
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    matrix.postRotate(90);
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    matrix.postRotate(180);
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    matrix.postRotate(270);
                }

                result = Bitmap.createBitmap(compressedBitmap, 0, 0,
                    compressedBitmap.getWidth(), compressedBitmap.getHeight(), matrix, true);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int percent = 100;
            result.compress(Bitmap.CompressFormat.JPEG, percent, baos);
            int size = baos.toByteArray().length;
            // Re-encodes with quality lowered by 10 while size/1024 exceeds 100, that is while the
            // output is 103424 bytes or more. Reaching quality 0 ends the loop whatever the size,
            // so there are at most ten retries: 90, 80 and so on down to 0.
            while (size / 1024 > 100) {
                baos.reset();  // 清空内存
                percent = Math.max(0, percent - 10);
                result.compress(Bitmap.CompressFormat.JPEG, percent, baos);
                size = baos.toByteArray().length;
                if (percent == 0) {
                    break;
                }
            }

            // The rotated bitmap is no longer needed once its bytes are in baos.
            result.recycle();
            FileOutputStream fops = null;
            try {
                File file = new File(captureDir);
                if (!file.exists()) { //如果该文件夹不存在，则进行创建
                    file.mkdirs();
                }
                // Overwrites the raw capture written above with the compressed bytes; a failed
                // write returns null.
                fops = new FileOutputStream(imagePath);
                BufferedOutputStream bos = new BufferedOutputStream(fops);
                bos.write(baos.toByteArray());
                bos.flush();
            } catch (FileNotFoundException e) {
                return null;
            } catch (IOException e) {
                return null;
            } finally {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if (fops != null) {
                        fops.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return imagePath;
    }


    /**
     * 算出最小的抓图分辨率索引
     *
     * @param list
     * @return 最小索引下标
     */
    private static int findMinIndex(List<Integer> list) {
        // Returns the smallest value in list, or -1 for an empty list. It starts from
        // Integer.MAX_VALUE so any smaller element replaces it. Example: [4, 2, 7] gives 2.
        int index;
        if (list.size() <= 0) {
            return -1;
        } else {
            index = Integer.MAX_VALUE;
        }

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) < index) {
                index = list.get(i);
            }
        }
        return index;
    }

    /**
     * 构建错误对象
     * @param code
     * @return
     */
    private static PlayerConfig buildErrorResult(int channel, int code){
        // Builds a failed result for channel with code and its description from ErrorCodeManager,
        // and makes code the manager's current error. It also deletes a file in captureDir named
        // by the channel number plus .jpg when one exists.
        PlayerConfig errorConfig = new PlayerConfig();
        errorConfig.channel = channel;
        errorConfig.success = false;
        errorConfig.errorCode = code;
        ErrorCodeManager.getInstance().setErrorCode(code);
        errorConfig.errorMessage = ErrorCodeManager.getInstance()
                .getErrorDescription(code);

        String path = captureDir + File.separator + channel + ".jpg";
        File old = new File(path);
        if (old.exists()) {
            old.delete();
        }
        return errorConfig;
    }

    /**
     * 抓图之前获取抓图分辨率
     *
     * @return
     */
    private static String queryAbility(int userId, int channel){
        // Asks the device for the JPEG capture ability of channel and returns the reply text. It
        // returns null when the request XML can't be built, the SDK call fails or the reply is
        // empty. The reply is the bytes before the first zero byte of the 128 KB buffer, decoded
        // with the platform default charset. Example: a 900-byte ASCII reply followed by zeros
        // gives a 900-character string.
        String xml = null;

        byte[] inBuf = null;
        try {
            xml = buildAbilityXml(channel);
            if (xml == null) {
                return null;
            }
            inBuf = xml.getBytes("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        byte[] outBuf = new byte[0x20000];
        final INT_PTR intPtr = new INT_PTR();

        if (!HCNetSDK.getInstance().NET_DVR_GetDeviceAbility(userId,
            15, inBuf, inBuf.length, outBuf, 0x20000)) {
            return null;
        }

        // Even on success the SDK's last error is copied into ErrorCodeManager.
        ErrorCodeManager.getInstance().setErrorCode(
                HCNetSDK.getInstance().NET_DVR_GetLastError());

        int validDataSize = 0;
        for (int i = 0; i < 0x20000; i++) {
            if (outBuf[i] != 0) {
                validDataSize++;
            } else {
                break;
            }
        }

        byte[] validBuf = null;
        if (validDataSize != 0) {
            validBuf = new byte[validDataSize];
            System.arraycopy(outBuf, 0, validBuf, 0, validDataSize);
        }

        if (validBuf == null) {
            return null;
        }

        return new String(validBuf);
    }

    //接口方法
    @Override
    public Observable logoutAll() {
        // Logs out every session with a non-negative handle. Each successful logout lowers bitrate
        // by one and sets windowIndex to -1, so the next startCaptures logs in again. Failed
        // logouts keep their handle. The stream emits no items, only completion.
        return Observable.create(new ObservableOnSubscribe() {
            @Override
            public void subscribe(ObservableEmitter emitter) {
                for (int i = 0; i < sessions.size(); i++) {
                    int chan = sessions.keyAt(i);//键
                    int userId = sessions.get(chan).windowIndex;//值
                    if (userId >= 0 && HCNetSDK.getInstance().NET_DVR_Logout_V30(userId)) {
                        sessions.get(chan).bitrate = sessions.get(chan).bitrate -1;
                        sessions.get(chan).windowIndex = -1 ;// 这里重置了windowIndex为负数
                        LogUtil.i("singla_info_handler",sessions.get(chan).windowIndex+"");
                        LogUtil.i("singla_info_count", sessions.get(chan).bitrate+"");
                    }
                }
                emitter.onComplete();
            }
        });
    }

    @Override
    public Observable<List<PlayerConfig>> startCaptures(final List<ChannelInfo> channels) {
        // Captures every channel in order and emits one list with a result per channel, then ends
        // without calling onComplete. As soon as a result carries 1055 or 1056, the batch stops
        // with a CaptureException and the results gathered so far are dropped. Handles left in
        // windowIndex by earlier batches are reused.
        return Observable.create(new ObservableOnSubscribe<List<PlayerConfig>>() {
            @Override
            public void subscribe(ObservableEmitter<List<PlayerConfig>> emitter) {
                PlayerConfig config;
                List<PlayerConfig> results = new ArrayList();
                // Each batch replaces the session map, so a later logoutAll sees only these
                // channels; a repeated chanNo keeps the last ChannelInfo.
                sessions.clear();
                for (ChannelInfo info : channels) {
                    sessions.put(info.chanNo, info);
                    // A priority of 1 yields an error result with code 1 and no capture; failed
                    // logins below overwrite priority with the SDK error code.
                    if (info.priority == 1) {
                        config = buildErrorResult(info.chanNo, 1);
                        results.add(config);
                        continue;
                    }

                    if (info.isSpecialType()) { //是否信号源类型
                        if (info.isDecoding) {// 解码中
                            config = buildErrorResult(info.chanNo,
                                    23);
                        } else {
                            ChannelKey devInfo = info.devChanInfo;

                            int userId = -1;
                            // This reads back the entry stored just above, which is info itself,
                            // so a handle kept from an earlier batch skips the login.
                            userId = sessions.get(info.chanNo).windowIndex;
                            if (userId < 0) {
                                userId = loginDevice(devInfo.address, devInfo.port, devInfo.userName,
                                        devInfo.password);
                            }

                            if (userId >= 0) {
                                info.windowIndex = userId;
                                info.bitrate = info.bitrate + 1;
                                sessions.put(info.chanNo, info);

                                String xml = queryAbility(userId,
                                        info.devChanInfo.channelNo);
                                // The smallest advertised resolution index becomes the picture
                                // size. An empty reply gives 255, which passes through; only -1
                                // leads to code 1059.
                                int resIndex = parseResolutionIndex(xml);
                                if (resIndex != -1) {
                                    NET_DVR_JPEGPARA jpegpara = new NET_DVR_JPEGPARA();
                                    jpegpara.wPicQuality = 2;
                                    jpegpara.wPicSize = (short) resIndex;
                                    config = captureJpeg(userId, info.chanNo,
                                            info.devChanInfo.channelNo, jpegpara);
                                } else {
                                    config = buildErrorResult(info.chanNo,
                                            1059);
                                }
                            } else {
                                // 获取错误码
                                int errorCode = HCNetSDK.getInstance().NET_DVR_GetLastError();
                                // The failure code is the SDK's last error, read again here and
                                // stored in priority as well as in the result.
                                info.priority = errorCode;
                                config = buildErrorResult(info.chanNo, errorCode);
                            }
                        }
                    } else if (info.type == 0xf) {
                        config = buildErrorResult(info.chanNo, 23);
                    } else {
                        // Direct-login mode, or sceneId 1 or 4, takes the route that logs in to
                        // the device owning the channel. sceneId 3 captures through the session
                        // device's index instead, and any other case fails with 1054.
                        boolean isLogin = (SessionManager.getInstance().loginInfo != null
                                && SessionManager.getInstance().loginInfo.loginDirectly)
                                || SessionManager.getInstance().device.sceneId == 1
                                || SessionManager.getInstance().device.sceneId == 4;

                        if (isLogin) {
                            DeviceManager devMgr = DeviceManager.getInstance();
                            // chanNo packs the value matched against devNo in bits 24 to 31, the
                            // value matched against belongBoard in bits 16 to 23 and the channel
                            // in the low 16 bits. Example: 0x01020005 gives type 1, group 2 and
                            // chan 5.
                            int type = (info.chanNo >> 24) & 255;
                            int group = (info.chanNo >> 16) & 255;
                            int chan = info.chanNo & '\uffff';
                            DeviceView loginDevice = null;
                            Iterator deviceIterator = devMgr.deviceViews.iterator();

                            // 取最后一个包含该通道的设备
                            while (deviceIterator.hasNext()) {
                                DeviceView dev = (DeviceView) deviceIterator.next();
                                // A device matches when chan falls in [startChanNo, startChanNo +
                                // channel); for example startChanNo 4 with channel 8 covers 4 to
                                // 11.
                                if (dev.devNo == type && dev.belongBoard == group && dev.startChanNo <= chan
                                        && dev.startChanNo + dev.channel > chan) {
                                    loginDevice = dev;
                                }
                            }

                            if (loginDevice != null) {
                                int userId_ = sessions.get(info.chanNo).windowIndex;
                                if(userId_ < 0){
                                    // Logs in at the matched device's address with the credentials
                                    // held in info.devChanInfo.
                                    userId_ = loginDevice(loginDevice.ipAddress, loginDevice.port, info.devChanInfo.userName, info.devChanInfo.password);
                                }
                                if (userId_ >= 0) {
                                    info.windowIndex = userId_;
                                    info.bitrate = info.bitrate + 1;
                                    sessions.put(info.chanNo, info);
                                    // Converts to the device's 1-based channel: chan 5 on a device
                                    // starting at 4 gives SDK channel 2. A default
                                    // NET_DVR_JPEGPARA is sent on this route.
                                    int chanNo = (info.chanNo & '\uffff') - loginDevice.startChanNo + 1;//跳过0通道
                                    NET_DVR_JPEGPARA jpegpara = new NET_DVR_JPEGPARA();
                                    config = captureJpeg(userId_, info.chanNo, chanNo, jpegpara);
                                } else {
                                    // 获取错误码
                                    int errorCode = HCNetSDK.getInstance().NET_DVR_GetLastError();
                                    info.priority = errorCode;
                                    config = buildErrorResult(info.chanNo, errorCode);
                                }
                            } else {
                                config = buildErrorResult(info.chanNo, 1053);
                            }
                        } else if (SessionManager.getInstance().device.sceneId == 3) {
                            int channel = info.chanNo;
                            NET_DVR_JPEGPARA jpegpara = new NET_DVR_JPEGPARA();
                            // Passes the session device's index as the login handle and the packed
                            // chanNo itself as the SDK channel, with no login step and no bitrate
                            // change.
                            config = captureJpeg(SessionManager.getInstance().device.index, info.chanNo, channel, jpegpara);
                        } else {
                            config = buildErrorResult(info.chanNo, 1054);
                        }
                    }

                    results.add(config);
                    // Only these two codes end the batch; every other failure stays in the list as
                    // a per-channel result.
                    if (config.errorCode == 1055 || config.errorCode == 1056) {
                        emitter.onError(new CaptureException(config.errorCode));
                        return; // the stream has ended: a second onError could not be delivered and would be thrown
                    }
                }
                // Reached only when no result aborted the batch; the list follows the order of
                // channels.
                emitter.onNext(results);
            }
        });
    }
}
