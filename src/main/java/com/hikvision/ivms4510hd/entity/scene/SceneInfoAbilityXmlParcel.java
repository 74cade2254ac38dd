/*
 * Parses a scene capability XML string with SAX into a SceneAbilityInfo. setSceneAbilityInfo feeds
 * the string's UTF-8 bytes to an inner ParserHandler. The handler creates a fresh SceneAbilityInfo
 * at the SceneCap start tag, fills maxSceneNums and the two support flags from child text, and on
 * the SceneCap end tag replaces the outer sceneAbilityInfo. Until a parse completes a SceneCap
 * element, getSceneAbilityInfo returns the default instance or the previous result.
 */
package com.hikvision.ivms4510hd.entity.scene;

import android.text.TextUtils;

import com.hikvision.ivms4510hd.utils.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class SceneInfoAbilityXmlParcel {

    /**
     * Never null: it starts as a default instance and is replaced only by a handler-built one.
     */
    private SceneAbilityInfo sceneAbilityInfo = new SceneAbilityInfo();

    public SceneAbilityInfo getSceneAbilityInfo() {
        return sceneAbilityInfo;
    }

    public void setSceneAbilityInfo(String abilityXml) {
        // Null or empty input leaves the current info unchanged.
        if (!TextUtils.isEmpty(abilityXml)) {
            InputStream is = null;
            SAXParserFactory factory = null;
            SAXParser parser = null;

            LogUtil.d("abilityXml = " + abilityXml);
            try {
                factory = SAXParserFactory.newInstance();
                parser = factory.newSAXParser();
                is = new ByteArrayInputStream(abilityXml.getBytes("UTF-8"));

                parser.parse(is, new ParserHandler());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The byte stream is closed whether or not parsing succeeded.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private class ParserHandler extends DefaultHandler {
        private String tagName = null;
        private SceneAbilityInfo abilityInfo;

        @Override
        public void startDocument() {
            LogUtil.d("startDocument");
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            if (qName.equalsIgnoreCase("SceneCap")) {
                abilityInfo = new SceneAbilityInfo();
            }

            tagName = qName;
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            // Text outside SceneCap, or after any end tag, is skipped because abilityInfo or
            // tagName is null.
            if (tagName == null || abilityInfo == null)
                return;

            String chars = new String(ch, start, length);
            if (tagName.equalsIgnoreCase("maxSceneNums")) {
                abilityInfo.maxSceneNums = Integer.parseInt(chars);
                LogUtil.d("maxSceneNums = " + chars);
            }

            if (tagName.equalsIgnoreCase("isSupportSceneCopy")) {
                // Boolean.valueOf gives true only for "true" in any letter case; any other text,
                // such as "1", gives false.
                abilityInfo.isSupportSceneCopy = Boolean.valueOf(chars);
                LogUtil.d("isSupportSceneInfo = " + chars);
            } else if (tagName.equalsIgnoreCase("isSupportSceneInfo")) {
                abilityInfo.isSupportSceneInfo = Boolean.valueOf(chars);
                LogUtil.d("isSupportSceneInfo = " + chars);
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            if (qName.equalsIgnoreCase("SceneCap")) {
                // If a document has several SceneCap elements, the last one to close wins.
                sceneAbilityInfo = abilityInfo;
            }
            tagName = null;
        }

        @Override
        public void endDocument() {
            LogUtil.d("endDocument");
        }
    }
}
