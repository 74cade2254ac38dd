/*
 * Reads a control-device support flag from an XML string. parseXml runs a SAX parse whose inner
 * handler pushes each opening tag and pops it on close. When it meets text inside
 * isSupportCtrlDev, it writes supportCtrlDev on the outer object. The parse leaves ctrlDevInfo
 * untouched.
 */
package com.hikvision.ivms4510hd.entity;

import android.text.TextUtils;

import com.hikvision.ivms4510hd.utils.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Stack;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class CtrlDevAbility {
	public Boolean			 supportCtrlDev	= Boolean.valueOf(false);
    public CtrlDevInfoHolder ctrlDevInfo = null;

	public final void parseXml(String s) {
		// Null or empty input returns at once and keeps the previous flag.
		if (TextUtils.isEmpty(s)) {
			return;
		}
		
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
	        SAXParser parser = factory.newSAXParser();
	        InputStream inStream = 
	        		new ByteArrayInputStream(s.getBytes("UTF-8"));
	        SupportCtrlDevHandler handler = 
					new SupportCtrlDevHandler();
	        parser.parse(inStream, handler);	
		}catch(Exception ex) {
			// Parse and encoding errors are only printed, and a flag already set before the
			// failure stays set.
			ex.printStackTrace();
		}
	}	
	
	private final class SupportCtrlDevHandler extends DefaultHandler {

        private Stack<String> tagStack = new Stack<String>();
        
		@Override
		public final void characters(char[] ch, int start, int length) {
			String currTag = tagStack.peek();
			
			// The tag match ignores case. parseBoolean gives true only for the text true, in any
			// case, so any other text sets false.
			if (currTag.equalsIgnoreCase("isSupportCtrlDev")) {
				String s = new String(ch, start, length);
				supportCtrlDev = Boolean.parseBoolean(s);
			}else if(currTag.equalsIgnoreCase("")) {

			}
		}

		@Override
		public final void endDocument() {
			LogUtil.d("endDocument");
		}

		@Override
		public final void endElement(String uri, String localName, String qName) {
			tagStack.pop();
		}
		
		@Override
		public final void startDocument() {
			LogUtil.d("startDocument");
		}
		
		@Override
		public final void startElement(String uri, String localName, 
				String qName, Attributes attributes) {
			tagStack.push(qName);
		}
	}	
}
