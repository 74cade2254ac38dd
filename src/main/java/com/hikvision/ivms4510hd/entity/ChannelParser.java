/*
 * Parses a channel list XML string with SAX and collects channels that carry a URL. Each
 * StreamInputChannel start tag begins a fresh ChannelInfo and ChannelKey. Text of id, name and URL
 * elements fills them. At each closing tag the current channel gets type 5 and the matching
 * SignalLoader name, and a channel with a URL that is not yet collected is added to channels and
 * passed to WindowManager2. Both channels and count keep growing across repeated parse calls on
 * one instance.
 */
package com.hikvision.ivms4510hd.entity;

import android.text.TextUtils;

import com.hikvision.ivms4510hd.business.videowall.SignalLoader;
import com.hikvision.ivms4510hd.manager.WindowManager2;
import com.hikvision.ivms4510hd.utils.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * <p><b>File：</b>ChannelParser.java</p>
 * <p><b>Title：</b>通道解析</p>
 * <p><b>Description：</b>XML解析，SAX实现.</p>
 */

public final class ChannelParser {

	/**
	 * Channels are collected across every call to parse on this instance.
	 */
	List<ChannelInfo> channels = new ArrayList<ChannelInfo>();
	/**
	 * Incremented once for each id text chunk read, summed over all parse calls.
	 */
	public int count = 0;

	/**
	 * One handler is created per parse call; tagStack's top is always the element whose text is
	 * being read.
	 */
	private final class ChannelHandler extends  DefaultHandler{
		private Stack<String> tagStack = new Stack<String>();
		private ChannelInfo current = new ChannelInfo();
		ChannelKey stream = new ChannelKey();

		@Override
		public void characters(char ch[], int start, int length){
			String key = tagStack.peek();
			if (key.equalsIgnoreCase("id")){
				String value = new String(ch, start, length);
				// A non-numeric id throws NumberFormatException, which ends the parse and is
				// caught in parse.
				current.chanNo = Integer.parseInt(value);
				ChannelParser.this.count++;
			} else if (key.equalsIgnoreCase("name")){
				String value = new String(ch, start, length);
				//设置设备的序列号
				current.serialNo = current.serialNo == null ? value : current.serialNo + value;
			} else if (key.equalsIgnoreCase("URL")) {
					String chunk = new String(ch, start, length);
					// isDecoding doubles as a "URL already seen" flag, so later text chunks of the
					// URL are appended while the first chunk replaces the default.
					stream.url = current.isDecoding ? stream.url + chunk : chunk;
					current.isDecoding = true;
				}
			}

		@Override
		public void endDocument()
		{
			LogUtil.d("endDocument");
		}

		@Override
		public void endElement(String uri, String localName, String qName) {
			// This runs for every closing tag, including inner ones such as id and URL, so the
			// channel is usually added at the first closing tag after its URL text.
			current.type = 5;
			tagStack.pop();
			SignalLoader.getInstance();
			current.ip = SignalLoader
					.getSignalTypeName(current.type);
			current.devChanInfo = stream;
			// contains relies on ChannelInfo equality; the same object reached again at later
			// closing tags is not added a second time.
			if (current.isDecoding && (!channels.contains(current))) {
				channels.add(current);
				// 保存信号源
				WindowManager2.getInstance().addView(current);
			}
		}

		@Override
		public void startDocument() {
			LogUtil.d("startDocument");
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) {
			
			tagStack.push(qName);
			if (qName.equalsIgnoreCase("StreamInputChannel")) {
				current = new ChannelInfo();
				stream = new ChannelKey();
			}

		}

	};

	/**
	 * 解析返回的XML文件.
	 * 
	 * @param strXml 待解析的XML
	 */
	public void parse(String strXml) {
		// Null or empty input returns at once and leaves channels and count unchanged.
		if (TextUtils.isEmpty(strXml)) {
			return;
		}

		// 创建一个解析xml的工厂对象
		SAXParserFactory spf = SAXParserFactory.newInstance();
		// 解析xml
		try {
			SAXParser parser = spf.newSAXParser();

			InputStream is = new ByteArrayInputStream(strXml.getBytes("UTF-8"));
			// 第二个参数是DefaultHandler的子类
			parser.parse(is, new ChannelHandler());
		} catch (Exception e) {
			// Channels added before a failure stay in channels and remain registered with
			// WindowManager2.
			e.printStackTrace();
		}
	}
}
