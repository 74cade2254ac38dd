/*
 * Turns the sub-windows of the video wall view into PlayInfo records, each naming the texture view
 * a preview draws into and the source it plays. One shared instance holds the wall view, window
 * controller and signal controller in package-private fields, and getPlayInfo returns null until
 * all three are set. getPlayInfo reads one sub-window's decode info from WindowController and maps
 * its source type onto a PlayInfo. The three list methods walk a whole window, a numbered range or
 * several windows, call getPlayInfo for each sub-window and keep only non-null results. The static
 * buildPlayInfo instead builds an IP-source record from the logged-in device held by
 * SessionManager.
 */
package com.hikvision.ivms4510hd.controller.videowall.activity;

import com.hikvision.ivms4510hd.R;
import com.hikvision.ivms4510hd.controller.videowall2.SignalController;
import com.hikvision.ivms4510hd.controller.display.WindowController;
import com.hikvision.ivms4510hd.controller.preview.PlayInfo;
import com.hikvision.ivms4510hd.entity.ChannelInfo;
import com.hikvision.ivms4510hd.entity.ChannelKey;
import com.hikvision.ivms4510hd.entity.DeviceItem;
import com.hikvision.ivms4510hd.entity.SubWindowDecInfo;
import com.hikvision.ivms4510hd.entity.WallCapability;
import com.hikvision.ivms4510hd.manager.SessionManager;
import com.hikvision.ivms4510hd.manager.WindowManager2;
import com.hikvision.ivms4510hd.utils.LogUtil;
import com.hikvision.ivms4510hd.view.component.window.CustomSubWindow;
import com.hikvision.ivms4510hd.view.component.window.CustomWindow;
import com.hikvision.ivms4510hd.view.videowall.VideoWallView2;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放信息管理类<br/>
 * 从窗口系统获取PlayInfo
 */
public class PlayInfoManager
{
    // 唯一单例的PlayInfo管理类实例
    private static PlayInfoManager instance = null;
    
    // 电视墙管理类
    VideoWallView2 wallManager = null;
    
    // 窗口控制器
    WindowController playController = null;
    
    // 信号源管理类
    SignalController sourceManager = null;
    
    /**
     * 获取唯一PlayInfoManager实例的方法
     * 
     * @return 返回唯一PlayInfoManager实例
     */
    public static PlayInfoManager getInstance()
    {
        // 双判断加同步方式实现单例模式
        if (instance == null)
        {
            // The lock is taken only while no instance exists yet. The second null check inside it
            // stops two threads that both saw null from each creating an instance.
            synchronized (PlayInfoManager.class)
            {
                if (instance == null)
                {
                    instance = new PlayInfoManager();
                }
            }
        }
        return instance;
    }
    
    /**
     * 构建单窗口对应的播放信息对象<br/>
     * 
     * 构建方式为从全局存储中读取当前设备信息，并借助预览窗口生成PlayInfo
     * 
     * @param subwindow 子窗口对象
     * @param chan 通道号
     * @return 构建得到的PlayInfo
     */
    public static PlayInfo buildPlayInfo(CustomSubWindow subwindow, int chan)
    {
        PlayInfo info = null;
        // The device comes from the SessionManager singleton. With no device there is no address
        // or credentials for a ChannelKey, so null is returned before the sub-window is touched.
        DeviceItem device = SessionManager.getInstance().device;

        if(device == null){
            return null;
        }

        // ORs the channel number into a value whose top byte is all ones. For example, chan 5
        // gives 0xFF000005.
        int ip_id = 0xFF000000 | chan;
        // Address, port and credentials all come from the session device, so the key is only as
        // current as that device entry.
        ChannelKey channelKey = new ChannelKey(device.address, device.port,
                device.userName, device.password, ip_id);

        info = new PlayInfo();
        info.view = subwindow.getTextureView();
        // 以IP源方式设置参数，将通道信息转换为ChannelKey生成播放信息
        info.sourceType = 2;
        info.netSource = channelKey;

        WallCapability capability = device.layout;
        // A device without a layout capability object reports supportCC as false instead of
        // throwing on the null layout.
        boolean isSupportCC = (capability != null && capability.supportCC);
        info.supportCC = isSupportCC;
        
        return info;
    }
    
    /**
     * 获取播放信息
     * 
     * @param subwindow 子窗口
     * @return 播放信息对象
     */
    public final PlayInfo getPlayInfo(CustomSubWindow subwindow)
    {
        // A null here is a normal result: every caller in this class skips sub-windows whose info
        // is null.
        if (playController == null || sourceManager == null || wallManager == null
                || subwindow == null)
        {
            // 返回空而不是抛出异常
            return null;
        }
        
        // Decode info is looked up by three values: the wall number of the wall view's current
        // wall, the parent window number and the sub-window number. A null result means that
        // position has nothing to decode, so no PlayInfo is built.
        SubWindowDecInfo chanInfo = WindowController.getChannelInfo(
                wallManager.currentWallInfo.wallNo,
                subwindow.getParentWindowNo(),
                subwindow.getSubWindowNo());
        
        if (chanInfo == null)
        {
            return null;
        }
        
        PlayInfo info = null;
        // 按视频源分别处理
        switch (chanInfo.decInfoType)
        {
        
        // 对于电视墙信号源，从窗口系统中找到本地通道号，填写入playinfo
            case 1:
                info = new PlayInfo();
                info.view = subwindow.getTextureView();
                info.sourceType = 1;
                info.signalNo = chanInfo.localChanNo;
                LogUtil.i("窗口播放信息为本地源");
                // The title is replaced only while the sub-window still shows the empty-window
                // placeholder string. It becomes the serial number of the local channel that
                // WindowManager2 finds at that index. A real title is kept, and a channel that
                // can't be found leaves the placeholder.
                if (wallManager.getContext().getString(R.string.kEmptyWindow).equals(subwindow.getTitle()))
                {
                    int chan = chanInfo.localChanNo;
                    ChannelInfo chaninfo = WindowManager2.getInstance()
                            .findByIndex(chan);
                    if (chaninfo != null)
                    {
                        subwindow.setTitle(chaninfo.serialNo);
                    }
                }
                
                break;
            // 对于IP信号源信号源，从窗口系统中找到ChannelKey填写入playinfo
            case 2:
                // An IP source is only playable with a ChannelKey. When devChanInfo is null, a
                // warning is logged and info stays null.
                ChannelKey chankey = chanInfo.devChanInfo;
                if (chankey != null)
                {
                    info = new PlayInfo();
                    info.view = subwindow.getTextureView();
                    info.sourceType = 2;
                    info.netSource = chankey;
                    LogUtil.i("窗口播放信息为IP源");
                }
                else
                {
                    LogUtil.w("IP源解码信息为空！");
                }
                break;
            // 对于电视墙和IP之外的其他信号源，填写入playinfo的信号源类型字段
            case 3:
                // Other source types carry only the view and the type, with no channel data.
                info = new PlayInfo();
                info.view = subwindow.getTextureView();
                info.sourceType = 3;
                LogUtil.i("窗口播放信息为其他源");
                break;
            // An unrecognised decInfoType leaves info null, so the sub-window is skipped by the
            // list methods.
            default:
                break;
        }
        return info;
    }
    
    /**
     * 获取播放信息，排除子窗口
     * 
     * @param window 窗口
     * @param subwindowNo 子窗口号
     * @return PlayInfo容器
     */
    public final ArrayList<PlayInfo> getPlayInfosExcluding(CustomWindow window,
            int subwindowNo)
    {
        LogUtil.d("获取窗口播放信息，排除的子窗口号 = " + subwindowNo);
        
        // A null window gives null rather than an empty list, so callers must handle both results.
        if (window == null)
        {
            return null;
        }
        
        ArrayList<PlayInfo> infos = new ArrayList<PlayInfo>();
        int subwindowNum = window.getSubWindowNum();
        List<CustomSubWindow> subwindowList = window.getSubWindowList();
        PlayInfo info = null;
        CustomSubWindow subWindow = null;
        // The loop bound is getSubWindowNum rather than the list size, so the list must hold at
        // least that many entries.
        for (int i = 0; i < subwindowNum; i++)
        {
            subWindow = subwindowList.get(i);
            
            // This matches the sub-window number, not the list index. If no sub-window has that
            // number, every sub-window is included.
            if (subWindow.getSubWindowNo() == subwindowNo)
            {
                continue;
            }
            
            info = getPlayInfo(subWindow);
            
            if (info != null)
            {
                infos.add(info);
            }
        }
        LogUtil.d("播放窗口信息数量 = " + infos.size());
        return infos;
    }
    
    /**
     * 获取播放信息<br/>
     * 根据指定顺序号范围，从全区域窗口或子窗口中获取播放信息<br/>
     * 指定范围之外，或无效的窗口不被添加到返回值列表对象
     * 
     * @param customWindow 全区域窗口对象
     * @param startNum 窗口起始号
     * @param endNum 窗口终止号
     * @return 指定范围内的播放信息容器对象
     */
    public final ArrayList<PlayInfo> getPlayInfosInRange(CustomWindow customWindow,
            int startNum, int endNum)
    {
        LogUtil.i("获取窗口播放信息");
        
        // 校验参数有效性
        if (customWindow == null)
            return null;
        int windowListSize = customWindow.getSubWindowNum();
        // Both bounds are clamped to a 1-based inclusive range. For example, 4 sub-windows with
        // startNum 0 and endNum 9 become 1..4.
        endNum = endNum > windowListSize ? windowListSize : endNum;
        startNum = startNum <= 0 ? 1 : startNum;
        
        ArrayList<PlayInfo> playInfos = new ArrayList<PlayInfo>();
        
        // 放大状态下，只取放大的子窗口
        if (customWindow.zoomOutActive)
        {
            // While a sub-window is zoomed, only that one counts. If its number lies outside the
            // clamped range, an empty list is returned.
            int curSubNo = customWindow.getZoomOutSubNo();
            
            // 判断是否超出范围
            if (curSubNo < startNum || curSubNo > endNum)
            {
                return playInfos;
            }
            
            CustomSubWindow subWindow = customWindow.getSubWindowByNo(curSubNo);
            if (subWindow != null)
            {
                // 获取播放信息
                PlayInfo info = getPlayInfo(subWindow);
                // 若播放信息有效，加入容器
                if (info != null)
                {
                    playInfos.add(info);
                }
            }
        }
        else
        {
            List<CustomSubWindow> subWindowList = customWindow.getSubWindowList();
            
            CustomSubWindow subWindow = null;
            PlayInfo info = null;
            
            // The loop turns the 1-based range into 0-based indices, so 1..4 reads indices 0 to 3.
            // If startNum is greater than endNum, the loop doesn't run and the list is empty.
            for (int i = startNum - 1; i < endNum; i++)
            {
                subWindow = subWindowList.get(i);
                info = getPlayInfo(subWindow);
                
                if (info != null)
                {
                    playInfos.add(info);
                }
            }
            
            LogUtil.i("播放窗口信息数量 = " + playInfos.size());
        }
        
        return playInfos;
    }
    
    /**
     * 获取多个全区域窗口的播放信息
     * 
     * @param customWindows 全区域窗口列表对象
     * @return 播放信息列表对象
     */
    public final ArrayList<PlayInfo> getPlayInfosForWindows(
            ArrayList<CustomWindow> customWindows)
    {
        // 校验全区域窗口列表对象
        if (customWindows == null || customWindows.isEmpty())
            return null;
        
        ArrayList<PlayInfo> playInfos = new ArrayList<PlayInfo>();
        
        // Windows are walked from last to first, so results appear in reverse list order.
        // Sub-windows inside one window stay in list order.
        for (int i = customWindows.size() - 1; i >= 0; i--)
        {
            CustomWindow customWindow = customWindows.get(i);
            
            // 放大状态下，只取放大的子窗口
            if (customWindow.zoomOutActive)
            {
                // A zoomed window adds at most the zoomed sub-window. A null sub-window or null
                // info adds nothing.
                CustomSubWindow subWindow = customWindow.getSubWindowByNo(customWindow.getZoomOutSubNo());
                if (subWindow != null)
                {
                    // 获取单窗口播放信息并插入列表对象
                    PlayInfo info = getPlayInfo(subWindow);
                    if (info != null)
                    {
                        playInfos.add(info);
                    }
                }
            }
            else
            {
                List<CustomSubWindow> subWindowList = customWindow.getSubWindowList();
                int subwindowNum = subWindowList.size();
                CustomSubWindow subWindow = null;
                PlayInfo info = null;
                for (int j = 0; j < subwindowNum; j++)
                {
                    subWindow = subWindowList.get(j);
                    info = getPlayInfo(subWindow);
                    if (info != null)
                    {
                        playInfos.add(info);
                    }
                }
            }
        }
        
        LogUtil.i("获取到的窗口播放信息 size = " + playInfos.size());
        return playInfos;
    }
}
