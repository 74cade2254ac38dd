/*
 * Stores the video wall capabilities that a device reports in XML: plan and wall number ranges,
 * allowed window split modes, window base size, alignment units and many support flags. The inner
 * CapabilityHandler, a SAX handler created from a WallCapability instance, writes straight into
 * these fields. Attributes of windowMode, planNo and wallNo elements are read when those elements
 * start. Other values come from element text, keyed by the element on top of a tag stack and, for
 * a few, by its parent element. Fields not present in the XML keep their defaults.
 */
package com.hikvision.ivms4510hd.entity;

import com.hikvision.ivms4510hd.manager.SessionManager;
import com.hikvision.ivms4510hd.utils.LogUtil;

import java.util.ArrayList;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * <p>
 * <b>File：</b>WallCapability.java
 * </p>
 * <p>
 * <b>Title：</b>拼控能力集
 * </p>
 */

public final class WallCapability {

	public boolean supportPlan = false;
	public int planCount = 0;
	public int wallNoFrom = 0;
	public int wallNoTo = 0;
	public boolean supportSubSystemBasicInfo = false;// 是否支持子系统基础信息
	public ArrayList<Integer> windowModes = new ArrayList<Integer>();// 拼接方式
	/**
	 * 0x780 is the default for both axes, and the handler restores it whenever the XML gives 0.
	 */
	public int windowBaseX = 0x780;
	public int windowBaseY = 0x780;

	public boolean supportVideoWallsMirror = false;
	public boolean supportVideoWallAreaMirror = false;
	public boolean supportSenceCopy = false;

	public int maxPictureViewNum = 0;
	/**
	 * Tells whether maxPictureViewNum came from the XML, so a reported 0 can be told apart from
	 * the default 0.
	 */
	public boolean maxPictureViewNumSet = false;
	public boolean winTopAndBottom = false;
	public boolean reservedFlag = false;

	/**
	 * This class never assigns it, yet the handler writes into it for children of ScreenControl,
	 * so it must be set before parsing XML that contains them.
	 */
	public ViewFlags screenControl;
	public boolean supportSubWndAmplify = false;
	public boolean supportLEDArea = false;
	public boolean supportCC = false;

	public boolean notSupportMutilWinMove = false;
	public boolean notSupportCrossDisplayNoSplit = false;
	public boolean supportLongLinkGetSignal = false;
	public boolean supportWinNoDisplay = false;
	public boolean supportWallNPreMonitor = false;
	public boolean supportAudioSwitch = false;

	public int wndWidthAlignUnit = 0;
	public int wndHeightAlignUnit = 0;

	public WallCapability() {
		// One default split mode, 1, stays until a windowMode element replaces the whole list.
		windowModes.add(1);
	}

	/**
	 * Must be created from a WallCapability instance, since it sets that instance's fields;
	 * startElement pushes and endElement pops, so the stack mirrors the open elements.
	 */
	public final class CapabilityHandler extends DefaultHandler {
		private Stack<String> tagStack = new Stack<String>();

		@Override
		public void characters(char[] ch, int start, int length) {
			// Text is matched against the innermost open element; names are compared ignoring
			// case.
			final String key = tagStack.peek();
			if (key.equalsIgnoreCase("NotSupportMutilWinMove")) {
				String value = new String(ch, start, length);
				// Stores the element text: "true" gives true, and any other text gives false.
				notSupportMutilWinMove = Boolean.parseBoolean(value.trim());
				LogUtil.d("NotSupportMutilWinMove: " + value);
			} else if (key.equalsIgnoreCase("NotSupportCrossDisplayNoSplit")) {
				String value = new String(ch, start, length);
				// Stores the element text, the same as NotSupportMutilWinMove.
				notSupportCrossDisplayNoSplit = Boolean.parseBoolean(value
						.trim());
				LogUtil.d("NotSupportCrossDisplayNoSplit: " + value);
			} else if (key.equalsIgnoreCase("windowBaseX")) {
				String value = new String(ch, start, length);
				// Integer.parseInt throws NumberFormatException on non-numeric text, which leaves
				// the handler and stops the parse.
				windowBaseX = Integer.parseInt(value.trim());
				if (windowBaseX == 0) {
					windowBaseX = 0x780;
				}
				LogUtil.d("windowBaseX: " + value);
			} else if (key.equalsIgnoreCase("windowBaseY")) {
				String value = new String(ch, start, length);
				windowBaseY = Integer.parseInt(value.trim());
				if (windowBaseY == 0) {
					windowBaseY = 0x780;
				}
				LogUtil.d("windowBaseY: " + value);
			} else if (key.equalsIgnoreCase("maxPictureViewNum")) {
				String value = new String(ch, start, length);
				// The flag is set even when the number is 0, which is how callers know the device
				// reported it.
				maxPictureViewNum = Integer.parseInt(value.trim());
				maxPictureViewNumSet = true;
				LogUtil.d("maxPictureViewNum: " + value);
			} else if (key.equalsIgnoreCase("enabled")) {
				// "enabled" needs a parent to tell which feature it belongs to; at the root there
				// is none, so it is ignored.
				if (tagStack.size() < 2) {
					return;
				}
				// The element just below the top of the stack is the direct parent, e.g. stack
				// [Root, WinTopAndBottom, enabled] gives WinTopAndBottom.
				String parent = tagStack.elementAt(tagStack.size() - 2);
				if (parent.equalsIgnoreCase("WinTopAndBottom")) {
					String value = new String(ch, start, length);
					winTopAndBottom = Boolean.parseBoolean(value.trim());
					LogUtil.d("WinTopAndBottom: " + value);
				} else if (parent.equalsIgnoreCase("ScreenControl")) {
					String value = new String(ch, start, length);
					screenControl.isVisible = Boolean.parseBoolean(value.trim());
					LogUtil.d("ScreenControl: " + value);
				}
			} else if (key.equalsIgnoreCase("isSupportSubboardSerial")) {
				// This requires at least three open elements, one more than the enabled branch, so
				// a ScreenControl that is itself the root element is not matched here.
				if (tagStack.size() > 2) {
					String parent = tagStack.elementAt(tagStack.size() - 2);
					if (parent.equalsIgnoreCase("ScreenControl")) {
						// isEnabled becomes true whenever this element appears under
						// ScreenControl, whatever its text says; only isLocked follows the text.
						screenControl.isEnabled = true;
						String value = new String(ch, start, length);
						screenControl.isLocked = Boolean.parseBoolean(value
								.trim());
					}
				}
			} else if (key.equalsIgnoreCase("isSupportBindParams")) {
				if (tagStack.size() > 2) {
					String parent = tagStack.elementAt(tagStack.size() - 2);
					if (parent.equalsIgnoreCase("ScreenControl")) {
						String value = new String(ch, start, length);
						screenControl.isHidden = Boolean.parseBoolean(value
								.trim());
					}
				}
			} else if (key.equalsIgnoreCase("isSupportControlEx")) {
				if (tagStack.size() > 2) {
					String parent = tagStack.elementAt(tagStack.size() - 2);
					if (parent.equalsIgnoreCase("ScreenControl")) {
						String value = new String(ch, start, length);
						screenControl.isSelected = Boolean.parseBoolean(value
								.trim());
					}
				}
			} else if (key.equalsIgnoreCase("isSupportSubWndAmplify")) {
				String value = new String(ch, start, length);
				supportSubWndAmplify = Boolean.parseBoolean(value.trim());
				LogUtil.d("isSupportSubWndAmplify: " + value);
			} else if (key.equalsIgnoreCase("isSupportLEDArea")) {
				String value = new String(ch, start, length);
				supportLEDArea = Boolean.parseBoolean(value.trim());
				LogUtil.d("isSupportLEDArea: " + value);
			} else if (key.equalsIgnoreCase("isSupportSubSystemBasicInfo")) {
				String value = new String(ch, start, length);
				supportSubSystemBasicInfo = Boolean.parseBoolean(value.trim());
				LogUtil.d("isSupportSubSystemBasicInfo: " + value);
			} else if (key.equalsIgnoreCase("isSupportVideoWallAreaMirror")) {
				String value = new String(ch, start, length);
				supportVideoWallAreaMirror = Boolean.parseBoolean(value.trim());
				LogUtil.d("isSupportVideoWallAreaMirror: " + value);
			} else if (key.equalsIgnoreCase("isSupportLongLinkGetSignal")) {
				String value = new String(ch, start, length);
				supportLongLinkGetSignal = Boolean.parseBoolean(value.trim());
				LogUtil.d("mIsGetSignalListByNewInterface: " + value);
			} else if (key.equalsIgnoreCase("isSupportWinNoDisplay")) {
				String value = new String(ch, start, length);
				supportWinNoDisplay = Boolean.parseBoolean(value.trim());
				LogUtil.d("mIsSupportWinNoDisplay: " + value);
			} else if (key.equalsIgnoreCase("isSupportWallNPreMonitor")) {
				String value = new String(ch, start, length);
				supportWallNPreMonitor = Boolean.parseBoolean(value.trim());
				LogUtil.d("mIsSupportPVW: " + value);
			} else if (key.equalsIgnoreCase("isSupportAudioSwitch")) {
				String value = new String(ch, start, length);
				// When the session's device port is 1, the flag is always false whatever the XML
				// says; SessionManager must already hold a device.
				supportAudioSwitch = SessionManager.getInstance().device
						.port == 1 ? false : Boolean.parseBoolean(value
						.trim());
				LogUtil.d("mIsSupportAudioSwitch: " + supportAudioSwitch);
			} else if (key.equalsIgnoreCase("isSupportSenceCpy")) {
				String value = new String(ch, start, length);
				supportSenceCopy = Boolean.parseBoolean(value.trim());
				LogUtil.d("mIsSupportSenceCpy: " + value);
			} else if (key.equalsIgnoreCase("wndWidthAlignUint")) {
				String value = new String(ch, start, length);
				// The element names end in "Uint", and that spelling must match the XML exactly
				// apart from case.
				wndWidthAlignUnit = Integer.parseInt(value.trim());
				LogUtil.d("wndWidthAlignUint: " + value);
			} else if (key.equalsIgnoreCase("wndHeightAlignUint")) {
				String value = new String(ch, start, length);
				wndHeightAlignUnit = Integer.parseInt(value.trim());
				LogUtil.d("wndHeightAlignUint: " + value);
			} else if (key.equalsIgnoreCase("isSupportVideoWallsMirror")) {
				String value = new String(ch, start, length);
				supportVideoWallsMirror = Boolean.parseBoolean(value.trim());
				LogUtil.d("isSupportVideoWallsMirror: " + value);
			}
		}

		@Override
		public void endDocument() {
			LogUtil.d("endDocument");
		}

		@Override
		public void endElement(String uri, String localName, String qName) {
			// Pops for every closing tag, balancing the push in startElement, so the top stays the
			// innermost open element.
			tagStack.pop();
		}

		@Override
		public void startDocument() {
			LogUtil.d("startDocument");
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) {
			// The push comes before _start, so the new element is already on the stack if its text
			// is read next.
			tagStack.push(qName);
			_start(qName, attributes);
		}

		private void _start(String qualifiedName, Attributes tree) {
			if (qualifiedName.equalsIgnoreCase("windowMode")) {
				// The first attribute, by position and not by name, holds a comma list; e.g. "1,
				// 4,9" replaces the list with [1, 4, 9].
				String value = tree.getValue(0);
				windowModes.clear();
				String[] modes = value.split(",");
				for (String one : modes) {
					windowModes.add(Integer.parseInt(one.trim()));
				}
			}

			if (qualifiedName.equalsIgnoreCase("planNo")) {
				supportPlan = true;
				// from and to are taken as attributes 0 and 1 in document order; e.g. from 1 and
				// to 16 give planCount 16.
				String from = tree.getValue(0);
				String to = tree.getValue(1);
				planCount = Integer.parseInt(to.trim())
						- Integer.parseInt(from.trim()) + 1;
				LogUtil.d("mSupportPlan : " + supportPlan);
			}

			// Only the range ends are stored; the logged count is to - from + 1.
			if (qualifiedName.equalsIgnoreCase("wallNo")) {
				String from = tree.getValue(0);
				String to = tree.getValue(1);
				int fromNum = Integer.parseInt(from.trim());
				int toNum = Integer.parseInt(to.trim());
				wallNoFrom = fromNum;
				wallNoTo = toNum;
				LogUtil.d("wallNo : " + (toNum - fromNum + 1));
			}


		}
	}
}
