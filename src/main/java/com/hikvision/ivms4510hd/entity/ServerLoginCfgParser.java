/*
 * Collects server login configurations from XML through a SAX handler. Each ServerLoginCfg start
 * tag creates a new TaskInfo, text inside child elements fills its fields by tag name (ignoring
 * case), and the closing tag appends the entry to serverLoginCfgs. The handler is an inner class,
 * so it writes into the owning parser's list, which grows across parses and is never cleared here.
 */
package com.hikvision.ivms4510hd.entity;

import com.hikvision.ivms4510hd.utils.LogUtil;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * ip接入登录信息
 */
public final class ServerLoginCfgParser {

	public final ArrayList<TaskInfo> serverLoginCfgs;

	public ServerLoginCfgParser() {
		super();
		serverLoginCfgs = new ArrayList<TaskInfo>();
	}

	public final class ServerLoginHandler extends DefaultHandler {
		private String currentTag = null;
		private TaskInfo currentCfg;

		public ServerLoginHandler() {
		}

		@Override
		public final void startDocument() {
			LogUtil.d("startDocument");
		}

		@Override
		public final void startElement(String uri, String localName, String qName, Attributes attributes) {
			if (qName.equalsIgnoreCase("ServerLoginCfg")) {
				currentCfg = new TaskInfo();
			}

			this.currentTag = qName;
		}

		@Override
		public final void characters(char[] ch, int start, int length) {
			// Text outside a ServerLoginCfg element, or after any end tag, is ignored because
			// currentCfg or currentTag is null at that point.
			if (currentTag == null || currentCfg == null)
				return;

			String chars = new String(ch, start, length);
			if (currentTag.equalsIgnoreCase("id")) {
				// Integer.parseInt throws NumberFormatException on text that is not a plain
				// integer, which aborts the parse; the same holds for portNo and inputNo.
				currentCfg.id = Integer.parseInt(chars);
				LogUtil.d("id = " + chars);
			}

			if (currentTag.equalsIgnoreCase("ipVersion")) {
				currentCfg.ipVersion = chars;
				LogUtil.d("ipVersion = " + chars);
			} else if (currentTag.equalsIgnoreCase("ipAddress")) {
				currentCfg.ipAddress = chars;
				LogUtil.d("ipAddress = " + chars);
			} else if (currentTag.equalsIgnoreCase("ipv6Address")) {
				currentCfg.ipv6Address = chars;
				LogUtil.d("ipv6Address = " + chars);
			} else if (currentTag.equalsIgnoreCase("portNo")) {
				currentCfg.portNo = Integer.parseInt(chars);
				LogUtil.d("portNo = " + chars);
			} else if (currentTag.equalsIgnoreCase("userName")) {
				currentCfg.userName = chars;
				LogUtil.d("userName = " + chars);
			} else if (currentTag.equalsIgnoreCase("password")) {
				currentCfg.password = chars;
				// The password is stored but never written to the log.
				LogUtil.d("password = ******");
			} else if (currentTag.equalsIgnoreCase("inputNo")) {
				currentCfg.inputNo = Integer.parseInt(chars);
				LogUtil.d("inputNo = " + chars);
			}
		}

		@Override
		public final void endElement(String uri, String localName, String qName) {
			if (qName.equalsIgnoreCase("ServerLoginCfg")) {
				serverLoginCfgs.add(currentCfg);
				currentCfg = null;
			}
			// Clearing the tag keeps whitespace between elements from being read as field text.
			currentTag = null;
		}

		@Override
		public final void endDocument() {
			LogUtil.d("endDocument");
		}
	}
}
