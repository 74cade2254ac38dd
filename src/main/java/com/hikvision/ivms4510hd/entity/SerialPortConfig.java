/*
 * Holds a serial number read from XML. A SAX handler keeps the open tags on a stack and writes
 * serialNo on its outer instance.
 */
package com.hikvision.ivms4510hd.entity;

import com.hikvision.ivms4510hd.utils.LogUtil;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class SerialPortConfig {	
	public int serialNo;	
	
	/**
	 * 解析 RS232Entry 下 startSerialNo 的处理器
	 * 
	 */
	public final class SerialNoHandler extends DefaultHandler{
		private Stack<String> tagStack = new Stack<String>();
		@Override
		public final void startElement(String uri, String localName, String qName,
				Attributes attributes) {
			tagStack.push(qName);
		}
		
		public final void characters(char[] ch, int start, int length) {
			String tag = tagStack.peek();			
			// Matches startSerialNo only when its direct parent is RS232Entry. The size check
			// keeps elementAt in range, and each later match overwrites the last.
			if (tag.equalsIgnoreCase("startSerialNo")
					&& tagStack.size() >= 2) {
				String frontTag = tagStack.elementAt(tagStack.size() - 2);
				if (frontTag.equalsIgnoreCase("RS232Entry")) {
					String value = new String(ch, start, length);
					// The trimmed text must be an integer, or parseInt throws
					// NumberFormatException out of the handler.
					serialNo = Integer.parseInt(value.trim());
					LogUtil.d("startSerialNo: " + value);
				}
			}
		}
		
		public final void endElement(String uri, String localName, String qName) {
			tagStack.pop();
		}
		public final void startDocument() {
			LogUtil.d("startDocument");
		}
		public final void endDocument() {
			LogUtil.d("endDocument");
		}		
	}	
}
