/*
 * Turns numeric error codes into localized messages and keeps the last code reported on each
 * thread. One lazily created instance holds the application context, which it uses to read string
 * resources, and a ThreadLocal slot for the code. setErrorCode writes that slot and, only for code
 * 911, calls the listener if one is set. getErrorCode reads the slot back on the same thread.
 * getErrorDescription is the main lookup: codes 401 through 465 give the fixed text "RTSP Error",
 * each other listed code maps to a string resource (some resources are shared by several codes),
 * and any other code becomes the kErrorCode label followed by the number, while getErrorString is
 * a smaller lookup that only formats a limit value into the message for code 1.
 */
package com.hikvision.ivms4510hd.error;

import android.content.Context;

import com.hikvision.ivms4510hd.R;
import com.hikvision.ivms4510hd.configuration.CustomApp;

/**
 * The constructor is private, so getInstance is the only way to obtain an object, and every caller
 * in the process shares that one context reference and one ThreadLocal.
 */
public class ErrorCodeManager
{

    /**
     * Marked volatile so that a thread whose unlocked first check in getInstance sees a non-null
     * reference also sees the fields the constructor set; without it, double-checked locking could
     * hand out a partly built object.
     */
    private static volatile ErrorCodeManager instance;

    /**
     * Uses double-checked locking: after creation, every call returns from the first check without
     * taking the lock. If two threads both see null at first, one builds the instance inside the
     * lock, and the other, once it gets the lock, finds it set and returns the same object.
     */
    public static ErrorCodeManager getInstance()
    {
        if (instance == null)
        {
            // Locks on the class object, the same monitor any static synchronized method of this
            // class would use.
            synchronized (ErrorCodeManager.class)
            {
                // This second check is what stops a thread that was waiting on the lock from
                // building a second instance after the first thread has released it.
                if (instance == null)
                {
                    instance = new ErrorCodeManager();
                }
            }
        }
        return instance;
    }

    /**
     * Each thread gets its own slot, so a code set on a background thread is not seen by
     * getErrorCode on another thread. The slot holds null for any thread that has never called
     * setErrorCode.
     */
    private final ThreadLocal<Integer> lastErrorCode;

    /**
     * Public and written without synchronization. setErrorCode calls invoke() on it only for code
     * 911, on whatever thread reported the code. With the field left null, codes are just stored.
     */
    public Callback listener;

    /**
     * Set once in the constructor and kept for the life of the singleton; it is used only to read
     * string resources in the two lookup methods.
     */
    private final Context context;

    /**
     * Runs at most once, from inside the lock in getInstance.
     */
    private ErrorCodeManager()
    {
        lastErrorCode = new ThreadLocal<>();
        // CustomApp.getInstance() must be assignable to Context for this line to compile. Because
        // the field is final, the value returned at the first getInstance call is the one every
        // later lookup uses.
        context = CustomApp.getInstance();
    }

    public final String getErrorString(int errorCode, int limitValue)
    {
        String result;
        switch (errorCode)
        {
            case 1:
                // Integer.valueOf boxes the limit for the varargs form Context.getString(int,
                // Object...), which formats the resource text with it the way String.format does.
                // With limitValue 5, the resource's format placeholder is filled with 5.
                result = context.getString(R.string.kNetDvrErrorPasswordLimits, Integer.valueOf(limitValue));
                break;
            default:
                // The generic form is the localized label, a colon and a space, then the decimal
                // code. Code 42 gives "<label>: 42", and a negative code keeps its sign, so -1
                // gives "<label>: -1".
                result = context.getString(R.string.kErrorCode) + ": " + errorCode;
                break;
        }
        return result;
    }

    /**
     * 设置错误码，通过ThreadLocal隔离线程，使其不受多线程影响
     *
     * @param errorCode int
     */
    public final void setErrorCode(int errorCode)
    {
        // The code is stored before any listener runs, so a listener that calls getErrorCode on
        // this thread already reads the new value. Each call overwrites the previous code, so only
        // the latest one per thread is kept.
        lastErrorCode.set(errorCode);

        // Without a listener, the call ends after storing the code.
        if (listener != null)
        {
            // Only 911 triggers the listener. Any other code, including 11841, returns without
            // calling it.
            switch (errorCode)
            {
                case 911:// 播放计划
                    // invoke runs synchronously on the calling thread, so setErrorCode returns
                    // only after the listener has finished. If the listener throws, the exception
                    // reaches the caller after the code has already been stored.
                    listener.invoke();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 获取错误码
     *
     * @return int
     */
    public final int getErrorCode()
    {
        // ThreadLocal.get returns null on a thread that has never called setErrorCode.
        Integer code = lastErrorCode.get();
        // Null is mapped to 0 so that callers always get a primitive. As a result, a thread that
        // never reported an error and one that called setErrorCode(0) read the same value.
        return code == null ? 0 : code.intValue();
    }


    /**
     * 获取错误码对应的错误描述
     *
     * @param errorCode int
     * @return String
     */
    public final String getErrorDescription(int errorCode)
    {
        String desc;
        // The range test runs before the switch and uses strict bounds, so 401 through 465 always
        // return the literal "RTSP Error". That text is not read from resources, so it reads the
        // same in every language. For example, 404 gives "RTSP Error", while 400 and 466 fall
        // outside the bounds and go on to the switch.
        if (errorCode > 400 && errorCode < 466)
        {
            desc = "RTSP Error";
        }
        else
        {
            // Java rejects duplicate case labels at compile time, so a new code can only be added
            // if it is not listed yet. The order of the cases has no effect on which one matches.
            // Several codes share one resource, so editing that resource changes the message for
            // each of those codes.
            switch (errorCode)
            {
                // Codes 1 through 52 map to kNetDvrError resources, except 47, which uses
                // kUserNotExist. Unlisted codes in this span, such as 3, 12 or 15, fall through to
                // the generic label.
                case 1:// 密码错误
                    desc = context.getString(R.string.kNetDvrErrorPasswordError);
                    break;
                case 2:// 权限不足
                    desc = context.getString(R.string.kNetDvrErrorNoEnoughPri);
                    break;
                case 4:// 通道号错误
                    desc = context.getString(R.string.kNetDvrErrorChannelError);
                    break;
                case 5:// 连接到DVR的客户端个数超过最大
                    desc = context.getString(R.string.kNetDvrErrorOverMaxLink);
                    break;
                case 6:// 版本不匹配
                    desc = context.getString(R.string.kNetDvrErrorVersionMismatch);
                    break;
                case 7:// 连接服务器失败
                    desc = context.getString(R.string.kNetDvrErrorNetworkConnectFail);
                    break;
                case 8:// 向服务器发送失败
                    desc = context.getString(R.string.kNetDvrErrorNetworkSendError);
                    break;
                case 9:// 从服务器接收数据失败
                    desc = context.getString(R.string.kNetDvrErrorNetworkRecvError);
                    break;
                case 10:// 从服务器接收数据超时
                    desc = context.getString(R.string.kNetDvrErrorNetworkRecvTimeOut);
                    break;
                case 11:// 传送的数据有误
                    desc = context.getString(R.string.kNetDvrErrorNetworkErrorData);
                    break;
                case 13:// 用户没有权限
                    desc = context.getString(R.string.kNetDvrErrorOperNoPermit);
                    break;
                case 14:// 操作超时
                    desc = context.getString(R.string.kNetDvrErrorCommandTimeout);
                    break;
                case 17:// 参数错误
                    desc = context.getString(R.string.kNetDvrErrorBadParameters);
                    break;
                // Here code 23 and 29 use separate resources, kNetDvrErrorNoSupport and
                // kNetDvrErrorNoOperation. They are separate strings even though both concern
                // unsupported operations.
                case 23:// 当前配置不支持
                    desc = context.getString(R.string.kNetDvrErrorNoSupport);
                    break;
                case 28:// 资源不足
                    desc = context.getString(R.string.kNetDvrErrorNoResource);
                    break;
                case 29:// 当前状态下不支持该操作
                    desc = context.getString(R.string.kNetDvrErrorNoOperation);
                    break;
                case 47:// 用户不存在
                    desc = context.getString(R.string.kUserNotExist);
                    break;
                case 52:// 登陆设备的用户已经达到最大值
                    desc = context.getString(R.string.kNetDvrErrorMaxUserNum);
                    break;
                // 153, 250 and 251 are isolated codes between the low block and the 700s. The
                // codes between them are not listed and so get the generic label.
                case 153:// 用户输错多次密码被锁定
                    desc = context.getString(R.string.kNetDvrErrorUserLocked);
                    break;
                case 250:// 设备未激活
                    desc = context.getString(R.string.kNetDvrErrorDevicNotActivated);
                    break;
                case 251:// 密码安全等级过低
                    desc = context.getString(R.string.kNetDvrErrorRiskPassword);
                    break;
                case 401:// 权限不足
                    desc = context.getString(R.string.kNetDvrErrorNoEnoughPri);
                    break;
                // Codes 717 through 751 form the next block. Codes that have no note, such as 725,
                // 738 and 751, are described only by their resource names.
                case 717:// 场景正在被使用
                    desc = context.getString(R.string.kNetDvrErrorSceneUsing);
                    break;
                case 718:// 解码资源不足。可能是设备不支持这么大的分辨率
                    desc = context.getString(R.string.kNetDvrErrorNoEnoughDecResource);
                    break;
                case 721:// 超出最大开窗数目
                    desc = context.getString(R.string.kNetDvrErrorMaxVideoNum);
                    break;
                case 722:// 一个通道上不能同时开漫游窗口和普通窗口
                    desc = context.getString(R.string.kNetDvrErrorWinCoverFreeShowAndNormal);
                    break;
                case 723:// 漫游窗口不能进行分割
                    desc = context.getString(R.string.kNetDvrErrorFreeShowWinSplit);
                    break;
                case 725:
                    desc = context.getString(R.string.kNetDvrErrorTransparentWinNotSupportSplit);
                    break;
                case 728:// 窗口轮训数超过最大限制
                    desc = context.getString(R.string.kNetDvrErrorMaxWinLoopNum);
                    break;
                case 738:
                    desc = context.getString(R.string.kVirtualWindowErrorNotSupportRoaming);
                    break;
                case 751:
                    desc = context.getString(R.string.kNetDvrErrorTopKeepAotherFailed);
                    break;
                // Codes 900 through 993 form the largest block of kNetDvrError resources. Within
                // it, gaps such as 904 to 907 or 952 to 960 fall through to the generic label.
                case 900:// 超过输入信号的路数上限
                    desc = context.getString(R.string.kNetDvrErrorCutInputstreamOverlimit);
                    break;
                case 901:// 窗口索引不存在
                    desc = context.getString(R.string.kNetDvrErrorWinChanIdxError);
                    break;
                case 902:// 窗口的层不存在
                    desc = context.getString(R.string.kNetDvrErrorWinLayerError);
                    break;
                case 903:// 窗口的分块数不存在
                    desc = context.getString(R.string.kNetDvrErrorWinBlkNum);
                    break;
                case 908:// 没有可用的解码通道
                    desc = context.getString(R.string.kNetDvrErrorNoDecodeChan);
                    break;
                case 909:// 窗口能力不足
                    desc = context.getString(R.string.kNetDvrErrorMaxWindowAbility);
                    break;
                // 911 is also the code that makes setErrorCode call the listener. This case only
                // chooses its text and does not notify anyone.
                case 911:// 正在执行播放计划
                    desc = context.getString(R.string.kNetDvrErrorPlayingPlan);
                    break;
                case 913:// 输出板数据通道已满
                    desc = context.getString(R.string.kNetDvrErrorOutputBoardDataOverflow);
                    break;
                case 919:// 显示通道必须与窗口绑定，并且不能有两个及以上显示通道与同一个窗口绑定
                    desc = context.getString(R.string.kNetDvrErrorBindedDisplayChanOverflow);
                    break;
                // 920 and 5610 both read kErrorMaxDevicePlayNum, so they display the same message.
                case 920:// 超出设备最大支持能力
                    desc = context.getString(R.string.kErrorMaxDevicePlayNum);
                    break;
                case 927:// 信号源上墙次数已达到上限
                    desc = context.getString(R.string.kNetDvrErrorSignalUplimit);
                    break;
                case 928:// 信号源最大放大倍数不足，通常是指考虑了分割的情况下，实际放大位置大于窗口位置放大的限制
                    desc = context.getString(R.string.kNetDvrErrorSignalMaxEnlargeTimes);
                    break;
                case 929:// 从同一路信号跨到多路上
                    desc = context.getString(R.string.kNetDvrErrorOneSignalMultiCross);
                    break;
                case 930:// 超高清信号源能力不足
                    desc = context.getString(R.string.kNetDvrErrorUltraHdSignalMultiWin);
                    break;
                case 934:// 某一个窗口被其他窗口完全遮盖
                    desc = context.getString(R.string.kNetDvrErrorMultiWinBeCover);
                    break;
                case 935:// 窗口不存在
                    desc = context.getString(R.string.kNetDvrErrorWinNotExist);
                    break;
                case 936:// 一个窗口上开了 10个以上的信号源
                    desc = context.getString(R.string.kNetDvrErrorWinMaxSignalSource);
                    break;
                // 937 and 10401 both read kNetDvrErrorMultiWinMove.
                case 937:// 多路窗口不支持移动操作（不能为修改分类窗口的位置）
                    desc = context.getString(R.string.kNetDvrErrorMultiWinMove);
                    break;
                case 938:// 多路窗口不支持TPBPR的sdi信号
                    desc = context.getString(R.string.kNetDvrErrorMultiWinTpbprSdi);
                    break;
                case 939:// 相同输出类型的输出板不能混用
                    desc = context.getString(R.string.kNetDvrErrorDiffTypeOutputMixuse);
                    break;
                case 940:// 分割窗口不支持跨输出
                    desc = context.getString(R.string.kNetDvrErrorSplitWinCross);
                    break;
                case 941:// 分割窗口必须全屏
                    desc = context.getString(R.string.kNetDvrErrorSplitWinNotFullScreen);
                    break;
                case 942:// 分割窗口上不能开多路窗口
                    desc = context.getString(R.string.kNetDvrErrorSplitWinManyWin);
                    break;
                case 943:// 窗口超出大小限制
                    desc = context.getString(R.string.kNetDvrErrorWindowSizeOverLimit);
                    break;
                case 944:// 输入信号已加入拼接
                    desc = context.getString(R.string.kNetDvrErrorInputstreamAlreadyJoint);
                    break;
                case 945:// 拼接的输入信号超过限制
                    desc = context.getString(R.string.kNetDvrErrorJointInputstreamOverLimit);
                    break;
                case 947:// 跨度上限
                    desc = context.getString(R.string.kNetDvrErrorJointScaleOverLimit);
                    break;
                case 948:// 拼接的输入信号已存在解码通道
                    desc = context.getString(R.string.kNetDvrErrorInputStreamAlreadyDecode);
                    break;
                // 949 and 10404 both read kErrorNotSupportPlay.
                case 949:// 不支持的播放
                    desc = context.getString(R.string.kErrorNotSupportPlay);
                    break;
                case 950:// 拼接窗口不支持分割  拼接窗口不支持漫游
                    desc = context.getString(R.string.kNetDvrErrorJointNotSupportSplitWin);
                    break;
                case 951:// 窗口重叠
                    desc = context.getString(R.string.kNetDvrErrorWinOverlap);
                    break;
                case 961:// 正在进行上墙操作
                    desc = context.getString(R.string.kNetDvrErrorProgressing);
                    break;
                case 962:// 被动转码信号  不支持该操作
                    desc = context.getString(R.string.kNetDvrErrorPassiveTranscode);
                    break;
                case 972:// 分割上大小(宽、高)不支持2的幂
                    desc = context.getString(R.string.kNetDvrErrorSplitWindowNumNotSupport);
                    break;
                case 974:// 只有分割窗口支持放大
                    desc = context.getString(R.string.kNetDvrErrorOnlySplitWindowSupportAmplification);
                    break;
                // 974 and 977 both read kNetDvrErrorOnlySplitWindowSupportAmplification, so the
                // two codes cannot be told apart by their text.
                case 977:// 只有分割窗口支持放大
                    desc = context.getString(R.string.kNetDvrErrorOnlySplitWindowSupportAmplification);
                    break;
                case 978:// LED屏尺寸超过限制
                    desc = context.getString(R.string.kNetDvrErrorLEDScreenSize);
                    break;
                case 979:// 在LED的区域外开窗
                    desc = context.getString(R.string.kNetDvrErrorOpenWinInErrorArea);
                    break;
                case 980:// 标题窗不支持移动
                    desc = context.getString(R.string.kNetDvrErrorTitleWinNotSupportMove);
                    break;
                case 981:// 标题窗不支持遮盖
                    desc = context.getString(R.string.kNetDvrErrorTitleWinNotSupportCover);
                    break;
                case 982:// 标题窗不支持分割
                    desc = context.getString(R.string.kNetDvrErrorTitleWinNotSupportSplit);
                    break;
                case 983:// LED窗口已关闭 不支持查询
                    desc = context.getString(R.string.kNetDvrErrorLEDWindowsAlreadyClosed);
                    break;
                case 988:// 场景到达最大值限制
                    desc = context.getString(R.string.kNetDvrErrorSenceMaxNum);
                    break;
                case 989:// 没有空间创建场景
                    desc = context.getString(R.string.kNetDvrErrorNoMemoryToCreateScene);
                    break;
                case 990:// 此分辨率下墙只支持偶数。e.g.200x201
                    desc = context.getString(R.string.kErrorResolutionNotSupportOddVout);
                    break;
                case 991:// 此分辨率下墙只支持奇数。e.g.200x200
                    desc = context.getString(R.string.kErrorResolutionNotSupportEvenVout);
                    break;
                case 992:// 遮盖保持失败
                    desc = context.getString(R.string.kNetDvrErrorCloseKeepWindowFailed);
                    break;
                case 993:// 某些设备不支持在LED模式下进行分割
                    desc = context.getString(R.string.kNetDvrErrorNoSupportSplitInLED);
                    break;
                // Codes 1051 through 1085 use resources with mixed naming, including k-prefixed
                // ones and lowercase ones such as get_signals_failed and get_signal_exception.
                // 1058 and the values from 1062 to 1074 are not listed.
                case 1051:// LED区域中存在窗口
                    desc = context.getString(R.string.kErrorLEDAreaExistWindow);
                    break;
                case 1052:// 该区域中已添加音频
                    desc = context.getString(R.string.kErrorAudioExist);
                    break;
                case 1053:// 找不到子系统
                    desc = context.getString(R.string.kCanNotFindSubSystem);
                    break;
                case 1054:// 不支持获取子系统信息
                    desc = context.getString(R.string.kNotSupportGetSubSystemInfo);
                    break;
                case 1055:// 无法读取SD卡
                    desc = context.getString(R.string.kCanNotReadSDCard);
                    break;
                case 1056:// SD卡剩余空间不足
                    desc = context.getString(R.string.kSDCardInLowMemory);
                    break;
                case 1057:// 保存本地图片失败
                    desc = context.getString(R.string.kSaveLocalFileFailed);
                    break;
                case 1059:// 解析抓拍信息失败
                    desc = context.getString(R.string.kParseCaptureXmlFailed);
                    break;
                case 1060:// 获取信号源信息失败
                    desc = context.getString(R.string.get_signals_failed);
                    break;
                case 1061:// 获取信号源Info Xml出现异常
                    desc = context.getString(R.string.get_signal_exception);
                    break;
                case 1075:// 超高清不支持9:16
                    desc = context.getString(R.string.kUITRA_HD_NOT_SUPPORT_9_16);
                    break;
                case 1085:   // 拼接分为左右屏，不同网区的拼接源不能一起上墙
                    desc = context.getString(R.string.kTheSplicingSourceOfDifferentNetworkAreasCannotBeOnTheWall);
                    break;
                // 1351 stands alone between the 1085 block and the 5608 block.
                case 1351:// 控制通道数目达最大值
                    desc = context.getString(R.string.kNetErrMaxScreenCtrlNum);
                    break;
                // Codes 5608 through 5610 use kError resources; 5610 shares its text with 920.
                case 5608:// 不支持的预览场景
                    desc = context.getString(R.string.kErrorNotSupportPicPreview);
                    break;
                case 5609:// 打开预览超时（请求预览超时的时候，播放器无法关闭）
                    desc = context.getString(R.string.kErrorStartPlayTimeout);
                    break;
                case 5610:// 超出设备最大支持能力
                    desc = context.getString(R.string.kErrorMaxDevicePlayNum);
                    break;
                // Codes 10001 through 10702 are grouped by hundreds (100xx, 102xx, 103xx, 104xx,
                // 107xx), and most of them use kError resources.
                case 10001:// 网络不可用
                    desc = context.getString(R.string.kErrorNetworkNotAvailable);
                    break;
                case 10002:// 内部错误
                    desc = context.getString(R.string.kErrorInternalError);
                    break;
                case 10205:// 设备类型不支持
                    desc = context.getString(R.string.kErrorDeviceTypeNotSupport);
                    break;
                case 10301:// 超出最大场景数目
                    desc = context.getString(R.string.kErrorMaxSceneNum);
                    break;
                case 10302:// 场景名称为空
                    desc = context.getString(R.string.kErrorSceneNameNotBeNull);
                    break;
                case 10303:// 场景名称已存在
                    desc = context.getString(R.string.kErrorSceneNameExist);
                    break;
                case 10304:// 删除当前场景
                    desc = context.getString(R.string.kErrorDeleteCurScene);
                    break;
                case 10401:// 多路窗口不支持移动操作
                    desc = context.getString(R.string.kNetDvrErrorMultiWinMove);
                    break;
                case 10402:// 超过最大能打开的信号源个数
                    desc = context.getString(R.string.kErrorMaxPlayNum);
                    break;
                case 10403:// 窗口跨越两路信号，不能打开拼接信号
                    desc = context.getString(R.string.kErrorRangeCannotOpenJointSignal);
                    break;
                case 10404:// 不支持的播放
                    desc = context.getString(R.string.kErrorNotSupportPlay);
                    break;
                case 10701:// 不能选取非LED屏
                    desc = context.getString(R.string.kErrorCannotSelectNonLEDScreen);
                    break;
                case 10702:// 窗口不能跨LED与非LED屏
                    desc = context.getString(R.string.kErrorWindowCannotAcrossLEDAndNonLEDScreen);
                    break;
                // From 11000 up, most resources are named isap_ and grouped by hundreds in their
                // names: 111xx ok, 112xx db, 113xx dr, 114xx io, 115xx ixf, 116xx ixc, 117xx
                // reboot, and from 11801 on signal, scene, window, virtual, plan and decode. Even
                // 11100, marked as success, returns its own text rather than the generic label.
                case 11000:// 错误基数
                    desc = context.getString(R.string.isap_base);
                    break;
                case 11100:// 成功定义
                    desc = context.getString(R.string.isap_ok_ok);
                    break;
                case 11101:// 风险密码
                    desc = context.getString(R.string.isap_ok_riskPassword);
                    break;
                // 11200 and 11203 both read isap_db_deviceBusy.
                case 11200:// 设备忙
                    desc = context.getString(R.string.isap_db_deviceBusy);
                    break;
                case 11201:// 网络不可用
                    desc = context.getString(R.string.isap_db_serviceUnavailable);
                    break;
                case 11202:// 设备正在升级
                    desc = context.getString(R.string.isap_db_upgrading);
                    break;
                case 11203:// 设备正在连接
                    desc = context.getString(R.string.isap_db_deviceBusy);
                    break;
                case 11204:// 无法重新连接接IPC设备
                    desc = context.getString(R.string.isap_db_reConnectIpc);
                    break;
                // 11300 and 11301 both read isap_dr_deviceError.
                case 11300:// 设备坏块过多
                    desc = context.getString(R.string.isap_dr_deviceError);
                    break;
                case 11301:// 设备不可用
                    desc = context.getString(R.string.isap_dr_deviceError);
                    break;
                case 11302:// 坏硬盘
                    desc = context.getString(R.string.isap_dr_badFlash);
                    break;
                case 11303:// 28181报警服务器未初始化
                    desc = context.getString(R.string.isap_dr_28181Uninitialized);
                    break;
                case 11400:// 无效操作
                    desc = context.getString(R.string.isap_io_invalidOperation);
                    break;
                case 11401:// 此设备不支持
                    desc = context.getString(R.string.isap_io_notSupport);
                    break;
                case 11402:// 权限不足
                    desc = context.getString(R.string.isap_io_lowPrivilege);
                    break;
                case 11403:// 无效的认证信息
                    desc = context.getString(R.string.isap_io_badAuthorization);
                    break;
                case 11404:// HTTP方法不支持
                    desc = context.getString(R.string.isap_io_methodNotAllowed);
                    break;
                case 11405:// 镜像模式未设置
                    desc = context.getString(R.string.isap_io_notSetHdiskRedund);
                    break;
                // 11406 reads isap_io_invalidOperation, the same resource as 11400.
                case 11406:// 设备检测功能不支持
                    desc = context.getString(R.string.isap_io_invalidOperation);
                    break;
                case 11407:// 设备未激活
                    desc = context.getString(R.string.isap_io_notActivated);
                    break;
                case 11408:// 设备已激活
                    desc = context.getString(R.string.isap_io_hasActivated);
                    break;
                case 11409:// 其他分布式设备已存在
                    desc = context.getString(R.string.isap_io_distributedDevExist);
                    break;
                // 11501 is the only code in the 115xx group. 11500 is not listed and gets the
                // generic label.
                case 11501:// XML格式错误
                    desc = context.getString(R.string.isap_ixf_badXmlFormat);
                    break;
                // 11600 reads isap_invalid_xml_content, while the codes after it in the 116xx
                // group read isap_ixc_ resources.
                case 11600:// XML参数错误
                    desc = context.getString(R.string.isap_invalid_xml_content);
                    break;
                case 11601:// 子板未激活
                    desc = context.getString(R.string.isap_ixc_subBoardNotActivated);
                    break;
                case 11602:// 子板不存在
                    desc = context.getString(R.string.isap_ixc_subBoardNotExist);
                    break;
                case 11603:// 子板已存在
                    desc = context.getString(R.string.isap_ixc_subBoardAlreadyExist);
                    break;
                case 11604:// 子板注册其他设备
                    desc = context.getString(R.string.isap_ixc_subBoardRegOther);
                    break;
                case 11605:// 屏幕已绑定串口
                    desc = context.getString(R.string.isap_ixc_screenAlreadyBinded);
                    break;
                case 11606:// 串口已绑定屏幕
                    desc = context.getString(R.string.isap_ixc_serialAlreadyBinded);
                    break;
                case 11607:// 子板已离线
                    desc = context.getString(R.string.isap_ixc_subBoardOffline);
                    break;
                case 11608:// 屏幕未绑定
                    desc = context.getString(R.string.isap_ixc_screenNotBinded);
                    break;
                case 11609:// 窗口不能同时存在液晶或LED的输出
                    desc = context.getString(R.string.isap_ixc_theWndCannotHasLcdAndLedOutput);
                    break;
                case 11610:// 一块解码板只能操作一个液晶墙，无法同时对多个液晶墙操作
                    desc = context.getString(R.string.isap_ixc_oneBoardOneWall);
                    break;
                case 11611:// LED墙分辨率不匹配，无法复制操作
                    desc = context.getString(R.string.isap_ixc_ledResolutionMismatched);
                    break;
                case 11612:// 有区域时，无法复制镜像显示，请先删除区域
                    desc = context.getString(R.string.isap_ixc_cannotMirrorIfWallHasAreas);
                    break;
                case 11613:// 液晶墙无法镜像显示
                    desc = context.getString(R.string.isap_ixc_lcdWallAndLedWallCannotMirror);
                    break;
                case 11614:// 窗口尺寸太小
                    desc = context.getString(R.string.isap_ixc_wndSizeTooSmall);
                    break;
                case 11615:// 音频区域不能跨显示
                    desc = context.getString(R.string.isap_ixc_audioMatrixAreaCannotCross);
                    break;
                case 11616:// 拼接窗口不支持漫游
                    desc = context.getString(R.string.isap_ixc_splitWndNotSupportRoam);
                    break;
                // 11617 is handled near the end of the switch. 11626 and 11627 are not listed and
                // get the generic label.
                case 11618:// 底图个数达到上限
                    desc = context.getString(R.string.isap_ixc_baseMapNumOfCircleLimit);
                    break;
                case 11619:// 底图叠加圈个数达到上限
                    desc = context.getString(R.string.isap_ixc_baseMapCircleNumLimit);
                    break;
                case 11620:// 区域不能跨越视频输出和LED输出
                    desc = context.getString(R.string.isap_ixc_areaCannotCrossLcdLedOutputs);
                    break;
                case 11621:// 参数有误
                    desc = context.getString(R.string.isap_ixc_badParameters);
                    break;
                case 11622:// 错误主机地址
                    desc = context.getString(R.string.isap_ixc_badHostAddress);
                    break;
                case 11623:// 非法的XML内容
                    desc = context.getString(R.string.isap_ixc_badXmlContent);
                    break;
                case 11624:// 错误IPV4地址
                    desc = context.getString(R.string.isap_ixc_badIPv4Address);
                    break;
                case 11625:// 错误IPV6地址
                    desc = context.getString(R.string.isap_ixc_badIPv6Address);
                    break;
                case 11628:// 无效的域名
                    desc = context.getString(R.string.isap_ixc_badDomainName);
                    break;
                case 11629:// 无法连接服务器
                    desc = context.getString(R.string.isap_ixc_connectSreverFail);
                    break;
                case 11630:// 域名冲突
                    desc = context.getString(R.string.isap_ixc_conflictDomainName);
                    break;
                case 11631:// 无效端口
                    desc = context.getString(R.string.isap_ixc_badPort);
                    break;
                case 11632:// 端口错误
                    desc = context.getString(R.string.isap_ixc_portError);
                    break;
                case 11633:// 导入错误
                    desc = context.getString(R.string.isap_ixc_importErrorData);
                    break;
                case 11634:// 错误子网掩码
                    desc = context.getString(R.string.isap_ixc_badNetMask);
                    break;
                case 11635:// 错误版本
                    desc = context.getString(R.string.isap_ixc_badVersion);
                    break;
                case 11636:// 无效设备类型
                    desc = context.getString(R.string.isap_ixc_badDevType);
                    break;
                case 11637:// 无效语言类型
                    desc = context.getString(R.string.isap_ixc_badLanguage);
                    break;
                case 11638:// 无效的用户名或密码
                    desc = context.getString(R.string.isap_ixc_incorrentUserNameOrPassword);
                    break;
                case 11639:// 云存储后台存储池不合法
                    desc = context.getString(R.string.isap_ixc_invalidStoragePoolOfCloudServer);
                    break;
                case 11640:// 存储池空间不足
                    desc = context.getString(R.string.isap_ixc_noFreeSpaceOfStoragePool);
                    break;
                case 11641:// 密码安全等级过低
                    desc = context.getString(R.string.isap_ixc_riskPassword);
                    break;
                case 11642:// 文件格式错误
                    desc = context.getString(R.string.isap_ixc_fileFormatError);
                    break;
                case 11643:// 文件内容错误
                    desc = context.getString(R.string.isap_ixc_fileContentError);
                    break;
                case 11644:// 该版本不支持抓屏。
                    desc = context.getString(R.string.isap_ixc_UnSupportCapture);
                    break;
                // 11700 and 11701 both read isap_reboot_rebootRequired.
                case 11700:// 重启
                    desc = context.getString(R.string.isap_reboot_rebootRequired);
                    break;
                case 11701:// 重启
                    desc = context.getString(R.string.isap_reboot_rebootRequired);
                    break;
                case 11801:// 打开信号源没有实际操作
                    desc = context.getString(R.string.isap_signal_openSigNoOp);
                    break;
                case 11802:// 信号源名称重复
                    desc = context.getString(R.string.isap_signal_repeatSigName);
                    break;
                case 11803:// 信号数超过最大值
                    desc = context.getString(R.string.isap_signal_maxSigNum);
                    break;
                case 11804:// 无效信号源
                    desc = context.getString(R.string.isap_signal_invalidSignal);
                    break;
                case 11805:// 场景个数达到最大值
                    desc = context.getString(R.string.isap_scene_maxSceneNum);
                    break;
                case 11806:// 场景名称重复
                    desc = context.getString(R.string.isap_scene_repeatSceneName);
                    break;
                case 11807:// 当前场景正在使用
                    desc = context.getString(R.string.isap_scene_curSceneUsing);
                    break;
                case 11808:// 场景无效
                    desc = context.getString(R.string.isap_scene_invalidScene);
                    break;
                case 11809:// 回放功能在使用
                    desc = context.getString(R.string.isap_scene_playbackTaken);
                    break;
                case 11810:// 窗口非全屏，或者窗口跨视频输出，或者其他一些情况
                    desc = context.getString(R.string.isap_window_winNotFillScreenOrCrossScreen);
                    break;
                case 11811:// 多路窗口在这个屏幕上
                    desc = context.getString(R.string.isap_window_multiWinOneScreen);
                    break;
                case 11812:// 视频输出不支持窗口分割
                    desc = context.getString(R.string.isap_window_notSupportDivision);
                    break;
                case 11813:// 窗口被子窗口遮盖
                    desc = context.getString(R.string.isap_window_coverSubWin);
                    break;
                case 11814:// 一个窗口被上墙次数超过上限
                    desc = context.getString(R.string.isap_window_winMaxInputBoardSig);
                    break;
                case 11815:// 多个视频墙(TVwall)不支持不同类型输出板
                    desc = context.getString(R.string.isap_window_diffTypeOutputBoard);
                    break;
                case 11816:// 开窗时窗口已经打开
                    desc = context.getString(R.string.isap_window_openOpenedWin);
                    break;
                case 11817:// 最大窗口数达到上限
                    desc = context.getString(R.string.isap_window_maxWinNum);
                    break;
                case 11818:// 无空闲解码通道
                    desc = context.getString(R.string.isap_window_noIdleDecChan);
                    break;
                case 11819:// 窗口裁剪的分块（块对块）数目错误
                    desc = context.getString(R.string.isap_window_errorCutBlkNum);
                    break;
                case 11820:// 窗口层错误
                    desc = context.getString(R.string.isap_window_errorWinLayer);
                    break;
                case 11821:// 带宽超出输出板限制
                    desc = context.getString(R.string.isap_window_outBdDataFlow);
                    break;
                case 11822:// 操作的窗口ID无效
                    desc = context.getString(R.string.isap_window_ctrlInvalidWin);
                    break;
                case 11823:// 窗口尺寸错误
                    desc = context.getString(R.string.isap_window_winSizeError);
                    break;
                case 11824:// 同一信号源上墙窗口数目上限
                    desc = context.getString(R.string.isap_window_maxSameSigWinNum);
                    break;
                case 11825:// 没有空闲的绑定解码通道的数字矩阵输出
                    desc = context.getString(R.string.isap_window_noIdleMtxBindChan);
                    break;
                case 11826:// 相同信号源上墙，窗口跨度达到限制（或者是窗口A正在通过拖动操作向，Leader窗口靠近）
                    desc = context.getString(R.string.isap_window_sameSigWinStrideLimit);
                    break;
                case 11827:// 窗口面积越界
                    desc = context.getString(R.string.isap_window_maxWinArea);
                    break;
                case 11828:// 拼接窗口不支持分割
                    desc = context.getString(R.string.isap_window_jointNotSupportDivision);
                    break;
                case 11829:// 分割子窗口不能移动，只能划入或划出
                    desc = context.getString(R.string.isap_window_notMoveSubWin);
                    break;
                case 11830:// 窗口不支持漫游
                    desc = context.getString(R.string.isap_window_notSupportRoam);
                    break;
                case 11831:// 操作失败，该设备不支持漫游
                    desc = context.getString(R.string.isap_window_devNotSupportRoam);
                    break;
                case 11832:// 窗口分割个数不被墙支持
                    desc = context.getString(R.string.isap_window_splitWindowNumNotSupport);
                    break;
                case 11833:// 取消遮盖操作失败，请先取消分割窗口的保持属性
                    desc = context.getString(R.string.isap_window_cancelWndOpenKeepAttrFirst);
                    break;
                case 11834:// 因为LED屏尺寸比虚拟LED屏尺寸大，所以该模式下不能分割窗口
                    desc = context.getString(R.string.isap_virtual_ledModeNotSupportSplit);
                    break;
                case 11835:// 取消虚拟LED屏操作失败，请先取消分割窗口保持属性
                    desc = context.getString(R.string.isap_virtual_cancelWndTopKeepAttrFirst);
                    break;
                case 11836:// LCD墙不支持竖屏显示
                    desc = context.getString(R.string.isap_virtual_notSupportVerticalScreens);
                    break;
                case 11837:// 虚拟LED屏的屏幕高度超过输出分辨率
                    desc = context.getString(R.string.isap_virtual_maxVirtualLedHeight);
                    break;
                case 11838:// 虚拟LED屏的屏幕宽度超过输出分辨率
                    desc = context.getString(R.string.isap_virtual_maxVirtualLedWidth);
                    break;
                case 11839:// 不支持虚拟LED屏操作
                    desc = context.getString(R.string.isap_virtual_notSupportVirtualLed);
                    break;
                case 11840:// 虚拟LED屏坐标有误，区域不能超出LED屏宽高
                    desc = context.getString(R.string.isap_virtual_outOfDisplayArea);
                    break;
                // The running-plan message here belongs only to 11841; setErrorCode notifies the
                // listener for 911, not for this code.
                case 11841:// 播放计划正在运行
                    desc = context.getString(R.string.isap_plan_planRunningNoOp);
                    break;
                case 11842:// 解码通道重复绑定
                    desc = context.getString(R.string.isap_decode_decChanDuplicateBinding);
                    break;
                // 11843 through 11848 read resources without the isap_ prefix, even though they
                // continue the 118xx numbering.
                case 11843:
                    desc = context.getString(R.string.cannotMirrorIfWallHasNoWnd);
                    break;
                case 11844:
                    desc = context.getString(R.string.maxOSDNum);
                    break;

                case 11845:
                    desc = context.getString(R.string.baseMapCircleSameName);
                    break;
                case 11846:
                    desc = context.getString(R.string.theNumberOfTimeLEDLimitedInWall);
                    break;
                case 11847:
                    desc = context.getString(R.string.polymerizePortUsed);
                    break;
                case 11848:
                    desc = context.getString(R.string.cannotMirrorIfHasSplitWnd);
                    break;
                // Base-map display-time error.
                case 11617:
                    // This case sits after 11848, but switch matching is by value, so its position
                    // has no effect. It fills the gap between 11616 and 11618.
                    desc = context.getString(R.string.isap_ixc_baseMapDispTimeOfCircleErr);
                    break;
                default:
                    // The same generic form as in getErrorString: 12000, 11500 or 400 each give
                    // the kErrorCode label, ": ", and the number. Any code outside both the RTSP
                    // range and the listed cases ends here.
                    desc = context.getString(R.string.kErrorCode) + ": " + errorCode;
                    break;
            }
        }
        // Every branch assigns desc before the single return, which Java's definite-assignment
        // check requires for this to compile.
        return desc;
    }

}
