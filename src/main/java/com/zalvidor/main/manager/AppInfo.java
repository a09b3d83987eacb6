/*
 * Holds the app's update settings in one shared instance. parseXML fills the server version,
 * download URL lists, agent list fields and a force-update flag from an XML stream, while
 * setClientVersion reads the installed package's version code, version name, package name and
 * label. isNeedUpgrade compares the two versions, so its answer depends on both having run.
 * Multi-URL values are split into lists by CommonUtil.splitUrlToList, and the indexed getters
 * return an empty string past the end of a list. setOemUrl can later replace the OEM list that
 * parsing filled.
 */
package com.zalvidor.main.manager;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.bellebex.commonlib.utils.CommonUtil;
import com.bellebex.commonlib.utils.LogUtil;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class AppInfo {
    /**
     * Created on the first getInstance call; every later call returns this same object.
     */
    private static AppInfo instance = null;

    /**
     * Set only after a parse finishes without an exception, so a failed parse can be retried,
     * while after a successful one every later parseXML call returns at once.
     */
    private boolean isParsedXml;
    private int serverVersion;
    private String agentListUrl;
    private String agentListKey;
    private int clientVersion;
    private String clientVersionName;
    private String soVersionUrl;
    private ArrayList<String> soVersionUrlList;
    private String appUrl;
    private String packageName;
    private ArrayList<String> appUrlList;
    private String appName;

    private ArrayList<String> oemSvrLstUrlList;

    private boolean forceUpdateApp;

    public boolean isForceUpdateApp() {
        return forceUpdateApp;
    }

    /**
     * Empty strings, empty lists and zero versions let every getter and isNeedUpgrade run before
     * any parse or setClientVersion call.
     */
    private AppInfo() {
        serverVersion = 0;
        clientVersion = 0;
        clientVersionName = "";
        soVersionUrl = "";
        soVersionUrlList = new ArrayList<>();
        appUrl = "";
        appUrlList = new ArrayList<>();
        isParsedXml = false;
        agentListUrl = "";
        agentListKey = "";
        packageName = "";
        appName = "";
        forceUpdateApp = false;
        oemSvrLstUrlList = new ArrayList<>();
    }

    public static AppInfo getInstance() {
        if (instance == null) {
            instance = new AppInfo();
        }
        return instance;
    }

    // version
    public int getVersion() {
        return serverVersion;
    }

    // appurl
    public String getAppUrl() {
        return appUrl;
    }

    /**
     * Reads the list split from appUrl; an index at or beyond its size yields an empty string,
     * e.g. index 2 when two URLs were parsed.
     */
    public String getAppUrl(int index) {
        if (index < appUrlList.size()) {
            return appUrlList.get(index);
        }
        return "";
    }

    /**
     * Clears first so the new string fully replaces earlier entries, including any that parseXML
     * took from OEMServerList.
     */
    public void setOemUrl(String oemUrl) {
        oemSvrLstUrlList.clear();
        CommonUtil.splitUrlToList(oemUrl, oemSvrLstUrlList);
    }

    public int getAppUrlNum() {
        return appUrlList.size();
    }

    public String getOemSvrLstUrl(int index) {
        if (index < oemSvrLstUrlList.size()) {
            return oemSvrLstUrlList.get(index);
        }
        return "";
    }

    public int getOemNum() {
        return oemSvrLstUrlList.size();
    }

    // soVer
    public String getSoVersionUrl() {
        return soVersionUrl;
    }

    public String getSoVersionUrl(int index) {
        if (index < soVersionUrlList.size()) {
            return soVersionUrlList.get(index);
        }
        return "";
    }

    public int getSoVersionUrlNum() {
        return soVersionUrlList.size();
    }

    /**
     * Reads the running package's own info; a null activity leaves every field unchanged.
     */
    public void setClientVersion(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            PackageManager packageManager = activity.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
            clientVersion = packageInfo.versionCode;
            clientVersionName = packageInfo.versionName;
            packageName = packageInfo.packageName;
            // labelRes is 0 when the label is not a resource reference; getString(0) then throws,
            // the catch logs it, and appName keeps its old value while the version fields and
            // packageName are already set.
            int stringId = packageInfo.applicationInfo.labelRes;
            appName = activity.getResources().getString(stringId);
        } catch (Exception ex) {
            LogUtil.printExceptionInfo(ex);
        }
    }

    public String getAppName() {
        return this.appName;
    }

    public String getVersionName() {
        return this.clientVersionName;
    }

    public int getClientVersion() {
        return clientVersion;
    }

    public int getServerVersion() {
        return serverVersion;
    }

    public String getPackageName() {
        return this.packageName;
    }

    /**
     * True only when the installed versionCode is below the server's, e.g. client 12 and server
     * 13; before parseXML sets it the server version is 0, so this returns false.
     */
    public boolean isNeedUpgrade() {
        LogUtil.print("app version client  = " + clientVersion + " server = " + serverVersion);
        return getClientVersion() < getServerVersion();
    }

    public void parseXML(InputStream inputStream) {
        if (isParsedXml) {
            return;
        }
        try {
            XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
            pullParserFactory.setNamespaceAware(true);
            XmlPullParser xmlPullParser = pullParserFactory.newPullParser();
            xmlPullParser.setInput(inputStream, "utf-8");
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String tagName = xmlPullParser.getName();
                        // Tags match by name at any depth; nextText returns the element's text and
                        // leaves the parser on its end tag, which the next() call below then steps
                        // past.
                        if (tagName.equals("ver")) {
                            // The trimmed text must be an integer; otherwise NumberFormatException
                            // ends the parse, fields read so far keep their values and isParsedXml
                            // stays false.
                            serverVersion = Integer.parseInt(xmlPullParser.nextText().trim());
                        } else if (tagName.equals("url")) {
                            // The raw string stays in appUrl and is also split into appUrlList for
                            // indexed access.
                            appUrl = xmlPullParser.nextText();
                            appUrlList.clear();
                            CommonUtil.splitUrlToList(appUrl, appUrlList);
                        } else if (tagName.equals("OEMServerList")) {
                            String url = xmlPullParser.nextText();
                            oemSvrLstUrlList.clear();
                            CommonUtil.splitUrlToList(url, oemSvrLstUrlList);
                        } else if (tagName.equals("SoVersion")) {
                            soVersionUrl = xmlPullParser.nextText();
                            soVersionUrlList.clear();
                            CommonUtil.splitUrlToList(soVersionUrl, soVersionUrlList);
                        } else if (tagName.equals("AgentListUrl")) {
                            agentListUrl = xmlPullParser.nextText();
                        } else if (tagName.equals("AgentListKey")) {
                            agentListKey = xmlPullParser.nextText();
                        } else if (tagName.equals("ForceUpdateApp")) {
                            // Exact, untrimmed match on "1", so " 1" or "true" leaves the flag
                            // false.
                            forceUpdateApp = xmlPullParser.nextText().equals("1");
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                eventType = xmlPullParser.next();
            }
            isParsedXml = true;
        } catch (Exception ex) {
            LogUtil.printExceptionInfo(ex);
        }
    }
}
