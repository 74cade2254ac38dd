/*
 * Extracts statusCode and subStatusCode from an XML response. parseResponse feeds the text to a
 * SAX handler that tracks open tags on a stack and writes both fields on the outer object.
 */
package com.hikvision.ivms4510hd.entity;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Stack;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class StatusResponseParser {
	int statusCode;
	public String subStatusCode;
	
	//解析返回的结果
	public final void parseResponse(String responseBody) {
		// Null or empty input returns early, keeping earlier values.
		if(android.text.TextUtils.isEmpty(responseBody)){
			return;
		}
		
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
	    	SAXParser parser= factory.newSAXParser();
	    	InputStream inStream = new ByteArrayInputStream(responseBody.getBytes("UTF-8"));	    	
	    	StatusResponseHandler handler = new StatusResponseHandler();
	    	parser.parse(inStream,handler);
	    	// The close is skipped if parsing throws, though closing a ByteArrayInputStream has no
	    	// effect anyway.
	    	inStream.close();	       	
	}catch(Exception ex){
		// Any parse or number error is printed and dropped, so fields set before it remain.
		ex.printStackTrace();
	}
	}	
	
	private final class StatusResponseHandler extends DefaultHandler{
		
		//存放当前节点的前趋标签
		private Stack<String> tagStack = new Stack<String>();			
		public final void characters(char[] ch, int start, int length)  {
			String currTag = tagStack.peek();
			// Tag names match case-sensitively here. statusCode is trimmed and parsed as an int,
			// while subStatusCode keeps its raw text.
			if (currTag.equals("statusCode")) {
				String value = new String(ch, start, length);
				statusCode = Integer.parseInt(value.trim());
			}
			if (currTag.equals("subStatusCode")) {
				subStatusCode = new String(ch, start, length);				
			}
		}
		public final void endElement(String uri, String localName, String qName) {			
			tagStack.pop();
		}
		public final void startDocument() throws SAXException {				
		}	
		public final void endDocument() throws SAXException {
		}		

		public final void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			tagStack.push(qName);
		}		
	}
}
