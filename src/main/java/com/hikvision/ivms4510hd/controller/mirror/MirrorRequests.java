/*
 * Builds mirror requests for a video wall and reads its cached mirror areas. The two send methods
 * serialize an XML body in memory and hand it, with the target wall number, to MirrorAreaBusiness.
 * If serialization throws, they record error code 10002 and return false without sending.
 * getAreaList turns the AreaCache entries for a wall into WindowInfo objects for display.
 */
package com.hikvision.ivms4510hd.controller.mirror;

import android.util.Xml;

import com.hikvision.ivms4510hd.business.mirror.MirrorAreaBusiness;
import com.hikvision.ivms4510hd.entity.Rect4;
import com.hikvision.ivms4510hd.entity.WindowSlot2;
import com.hikvision.ivms4510hd.manager.AreaCache;
import com.hikvision.ivms4510hd.error.ErrorCodeManager;
import com.hikvision.ivms4510hd.view.model.WindowInfo;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlSerializer;

public final class MirrorRequests {

    /**
     * Set and invoked by MirrorModeActivity, which uses it to deliver the wall's grid spec.
     */
    ScreenInfoCallback listener;

    /**
     * Never returns null: a wall missing from the cache yields an empty list, and null entries are
     * dropped, so the result can be shorter than the cached list. Each copy takes the slot's
     * rectangle into channelInfo and keeps its other fields under the names assigned below.
     */
    public static ArrayList<WindowInfo> getAreaList(int wallNo) {
        ArrayList<WindowInfo> result = new ArrayList<>();
        ArrayList<WindowSlot2> list = AreaCache.getInstance().areaMap.get(wallNo);
        for (WindowSlot2 windowSlot2 : list == null ? new ArrayList<WindowSlot2>() : list) {
            WindowInfo copy;
            if (windowSlot2 == null) {
                copy = null;
            } else {
                copy = new WindowInfo();
                Rect4 rect = windowSlot2.startIndex;
                copy.channelInfo.copyFrom(rect);
                copy.rowIndex = windowSlot2.ledAreaNo;
                copy.columnIndex = windowSlot2.areaType;
                copy.streamInfo = windowSlot2.area;
            }
            if (copy != null) {
                result.add(copy);
            }
        }
        return result;
    }

    /**
     * 发送镜像变化，墙镜像
     * @param srcWallNo 源墙号
     * @param wallNo 目标墙号
     */
    public static boolean sendWallMirror(int srcWallNo, int wallNo) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        try {
            XmlSerializer xs = Xml.newSerializer();
            xs.setOutput(out, "UTF-8");
            xs.startDocument("UTF-8", null);

            xs.startTag(null, "WallsMirror");
            xs.attribute(null, "version", "2.0");

            xs.startTag(null, "enabled");
            xs.text(String.valueOf(true));
            xs.endTag(null, "enabled");

            xs.startTag(null, "srcWallNo");
            xs.text(String.valueOf(srcWallNo));
            xs.endTag(null, "srcWallNo");

            xs.endTag(null, "WallsMirror");
            xs.endDocument();
            out.flush();
            // Closing a ByteArrayOutputStream has no effect on its contents, so toString below
            // still returns the full document.
            out.close();
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorCodeManager.getInstance().setErrorCode(10002);
            return false;
        }

        return MirrorAreaBusiness.getInstance().setWallMirror(wallNo, out.toString());
    }

    /**
     * 发送镜像变化，区域镜像
     * @param srcWallNo 源墙号
     * @param wallNo 目标墙号
     * @param area 镜像区域
     */
    public static boolean sendAreaMirror(int srcWallNo, int wallNo, WindowSlot2 area, int type) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        try {
            XmlSerializer xs = Xml.newSerializer();
            xs.setOutput(out, "UTF-8");
            xs.startDocument("UTF-8", null);

            xs.startTag(null, "AreaMirror");
            xs.attribute(null, "version", "2.0");

            xs.startTag(null, "enable");
            xs.text(String.valueOf(true));
            xs.endTag(null, "enable");

            xs.startTag(null, "srcWallNo");
            xs.text(String.valueOf(srcWallNo));
            xs.endTag(null, "srcWallNo");

            xs.startTag(null, "areaType");

            // areaType 0 maps to "LED". Any other value maps to "LCD".
            String mode = area.areaType == 0 ? "LED" : "LCD";
            xs.text(mode);
            xs.endTag(null, "areaType");

            xs.startTag(null, "SrcAreaRect");
            xs.attribute(null, "version", "2.0");

            xs.startTag(null, "Coordinate");
            // Coordinate is the rectangle's start written as "x,y", e.g. startX 1 and startY 2
            // give "1,2"; width and height come from its spans.
            xs.text(area.startIndex.startX + "," + area.startIndex.startY);
            xs.endTag(null, "Coordinate");

            xs.startTag(null, "width");
            xs.text(String.valueOf(area.startIndex.spanX));
            xs.endTag(null, "width");

            xs.startTag(null, "height");
            xs.text(String.valueOf(area.startIndex.spanY));
            xs.endTag(null, "height");

            xs.endTag(null, "SrcAreaRect");

            xs.endTag(null, "AreaMirror");
            xs.endDocument();
            out.flush();
            out.close();
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorCodeManager.getInstance().setErrorCode(10002);
            return false;
        }
        return MirrorAreaBusiness.getInstance().setAreaMirror(wallNo, type, out.toString());
    }
}
