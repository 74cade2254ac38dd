/*
 * Holds the maximum number of match results that a device reports in XML. The inner MatchHandler,
 * a SAX handler created from a MatchConfig instance, reads the max attribute of a maxMatchResults
 * element into that instance's field.
 */
package com.hikvision.ivms4510hd.entity;

import com.hikvision.ivms4510hd.utils.LogUtil;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * <p><b>File：</b>MatchConfig.java</p>
 * <p><b>Title：</b>对比配置</p>
 */

public final class MatchConfig {

	/**
	 * Stays 0 until a parsed maxMatchResults element carries a max attribute.
	 */
	public int maxMatchResults = 0;
	
	public final class MatchHandler extends DefaultHandler {
		private Stack<String> tagStack = new Stack<String>();

		@Override
		public void characters(char[] ch, int start, int length) {
		}

		@Override
		public void endDocument() {
			LogUtil.d("endDocument");
		}

		@Override
		public void startElement(String uri,
				String localName,
				String qName,
				Attributes attributes) {
			// The element name is compared case-sensitively, and the value is taken from the
			// attribute, not from the element text.
			if (qName.equals("maxMatchResults")) {
				for (int i = 0, len = attributes.getLength(); i < len; i++) {
					String key = attributes.getQName(i);
					if (key.equals("max")) {
						String value = attributes.getValue(key);
						LogUtil.d("maxMatchResults max: "
								+ value);
						// Non-numeric text throws NumberFormatException out of the handler to the
						// parser's caller.
						maxMatchResults = Integer.parseInt(value);
					}
				}
			}
			tagStack.push(qName);
		}

		@Override
		public void endElement(String uri, String localName, String qName) {
		}

		@Override
		public void startDocument() {
			LogUtil.d("startDocument");
		}
	}
}
