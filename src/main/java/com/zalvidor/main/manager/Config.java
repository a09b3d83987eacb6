/*
 * Reads the bundled config.xml asset into one shared settings object: root attributes set the
 * multi, contact-button and OEM options, and child elements set the client version URL string, the
 * user protocol text and the sub-agent id. Until parseXml runs, the getters return the constructor
 * defaults. After parsing, the client version string is split on ';' into a list that the indexed
 * getter reads.
 */
package com.zalvidor.main.manager;

import android.app.Activity;
import android.content.res.AssetManager;

import com.bellebex.commonlib.utils.LogUtil;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class Config {

    private static Config instance = null;

    private final String CONFIG_NAME;
    private ArrayList<String> clientVersionUrlList;
    private String clientVersionUrl;
    private String userProtocol;
    private String subAgentId;
    private String oem;
    private String copyright;
    private boolean isMulti;
    private boolean showContactUsBtn;

    private Config() {
        CONFIG_NAME = "config.xml";
        clientVersionUrlList = new ArrayList<>();
        clientVersionUrl = "";
        userProtocol = "";
        // Defaults kept when config.xml lacks the matching element or attribute; subAgentId is the
        // text "0" rather than empty.
        subAgentId = "0";
        oem = "";
        isMulti = false;
        showContactUsBtn = true;
        // Fixed text; no parse step replaces it.
        copyright = "审批文号：新广出审[2018]2069号 ISBN 978-7-498-05386-2 著作权人：示例游戏工作室 出版单位：样例书局";
    }

    public static Config getInstance() {
        if (instance == null) {
            instance = new Config();
        }
        return instance;
    }

    public String getCopyRight() {
        return copyright;
    }

    public String getClientVersionURL() {
        return clientVersionUrl;
    }

    /**
     * Returns "" for an index at or past the list size.
     */
    public String getClientVersionURL(int index) {
        if (clientVersionUrlList.size() > index) {
            return clientVersionUrlList.get(index);
        }
        return "";
    }

    public int getClientVersionUrlNum() {
        return clientVersionUrlList.size();
    }

    public String getUserProtocol() {
        return userProtocol;
    }

    public String getSubAgentID() {
        return subAgentId;
    }

    public boolean isMulti() {
        return isMulti;
    }

    public boolean showContactUsBtn() {
        return showContactUsBtn;
    }

    public String getOem() {
        return oem;
    }

    /**
     * Has no guard against repeated calls: each call reopens the asset and overwrites every field
     * it finds again.
     */
    public void parseXml(Activity activity) {
        if (activity == null) {
            return;
        }
        AssetManager assetManager = activity.getAssets();
        // try-with-resources closes the asset stream whether parsing succeeds or throws.
        try (InputStream inputStream = assetManager.open(CONFIG_NAME)) {
            XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
            pullParserFactory.setNamespaceAware(true);
            XmlPullParser xmlPullParser = pullParserFactory.newPullParser();
            xmlPullParser.setInput(inputStream, "UTF-8");
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String tagName = xmlPullParser.getName();
                        if (tagName.equals("root")) {
                            String attribute;
                            attribute = xmlPullParser.getAttributeValue(null, "isMulti");
                            // isMulti and showContactUsBtn change only when their attribute is
                            // present, and only the exact value "1" makes them true; oem, by
                            // contrast, is reset to "" when its attribute is absent.
                            if (attribute != null) {
                                isMulti = attribute.equals("1");
                            }
                            attribute = xmlPullParser.getAttributeValue(null, "showContactUsBtn");
                            if (attribute != null) {
                                showContactUsBtn = attribute.equals("1");
                            }
                            attribute = xmlPullParser.getAttributeValue(null, "oem");
                            oem = attribute == null ? "" : attribute;
                        } else if (tagName.equals("ClientVersion")) {
                            // Kept untrimmed, unlike UserProtocol, so surrounding whitespace ends
                            // up in the first and last split URLs.
                            clientVersionUrl = xmlPullParser.nextText();
                        } else if (tagName.equals("UserProtocol")) {
                            userProtocol = xmlPullParser.nextText().trim();
                        } else if (tagName.equals("SubAgentID")) {
                            subAgentId = xmlPullParser.nextText();
                        }
                        break;
                }
                eventType = xmlPullParser.next();
            }
        } catch (Exception ex) {
            LogUtil.printExceptionInfo(ex);
        }
        // Runs even after a parse exception, using whatever clientVersionUrl holds. split drops
        // trailing empty pieces: "a;b;" gives [a, b], while an empty string gives one empty entry,
        // so the count is 1.
        clientVersionUrlList.clear();
        String[] urls = clientVersionUrl.split(";");
        if (urls.length > 0) {
            for (int i = 0; i < urls.length; ++i) {
                clientVersionUrlList.add(urls[i]);
            }
        }
    }
}
