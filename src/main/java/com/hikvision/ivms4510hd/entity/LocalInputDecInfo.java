/*
 * Collects local input decoding settings through a SAX handler that is created on an instance and
 * writes that instance's fields. While inside a SupportLocalInputDec element, enable text sets
 * enable. Every other child except InputIndex becomes an InputItem.
 */
package com.hikvision.ivms4510hd.entity;

import com.hikvision.ivms4510hd.utils.LogUtil;

import java.util.ArrayList;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class LocalInputDecInfo {
	public boolean supportLocalInputDec;
	public boolean enable;
	public ArrayList<InputItem> inputItems;
	
	public final class LocalInputDecHandler extends DefaultHandler{
		//存放当前的标签	
		private Stack<String> tagStack = new Stack<String>();
		@Override
		public final void startElement(String uri, String localName, String qName,
				Attributes attributes) {
			// The flag is tested before the opening SupportLocalInputDec tag sets it, so that
			// element itself never becomes an item. inputItems must already be a list, and each
			// item element needs two integer attributes, read by position.
			if (supportLocalInputDec) {
				if (qName.equalsIgnoreCase("enable")
						|| qName.equalsIgnoreCase("InputIndex")) {
					tagStack.push(qName);
				} else {
					InputItem item = new InputItem();
					item.name = qName;
					item.firstValue = Integer.parseInt(attributes.getValue(0));
					item.secondValue = Integer.parseInt(attributes.getValue(1));
					inputItems.add(item);
				}				
			} 
			if (qName.equalsIgnoreCase("SupportLocalInputDec")) {
				supportLocalInputDec = true;
			}			
		}
		public final void characters(char[] ch, int start, int length) {
			// The first text event drains every pushed tag. InputIndex tags are dropped, and only
			// enable sets a value, after trimming.
			while(!tagStack.isEmpty()) {
				String tag = tagStack.pop();
				 if (tag.equalsIgnoreCase("enable")) {				 	
					String value = new String(ch, start, length);
					enable = Boolean.parseBoolean(value.trim());					
				}
			}
		}
		public final void endElement(String uri, String localName, String qName) {			
			if (qName.equalsIgnoreCase("SupportLocalInputDec")) {				
				supportLocalInputDec = false;
			}
		}		
		public void startDocument() {
			LogUtil.d("startDocument");
		}
		public void endDocument() {
			LogUtil.d("endDocument");
		}
	}
	
	public final class InputItem {
		public String name;
		public int firstValue;
		public int secondValue;
	}
}
