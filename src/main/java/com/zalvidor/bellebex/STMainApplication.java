/*
 * Sets up process-wide services when the Application starts, and does different work by process.
 * The main process creates the game file directories, builds a cached Flutter engine, starts crash
 * reporting, reads a channel from HumeSDK, prepares install attribution, pre-initializes
 * analytics, starts the protection service and registers the router. Other processes only
 * configure analytics and initialize it fully. The Umeng key and channel come from manifest
 * meta-data, and "null" is used in their place when they are missing.
 */
package com.zalvidor.bellebex;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.hume.readapk.HumeSDK;
import com.bellebex.commonlib.base.BaseApplication;
import com.bellebex.commonlib.serice.STRouterUtil;
import com.bellebex.commonlib.utils.FileUtil;
import com.bellebex.commonlib.utils.LogUtil;
import com.bellebex.commonlib.utils.WechatUtil;
import com.zalvidor.main.activity.STRouterImpl;
import com.zalvidor.main.flutter.FlutterUtil;
import com.zalvidor.sdklib.bugly.BuglyDelegate;
import com.zalvidor.sdklib.open_install.OpenInstallDelegate;
import com.zalvidor.sdklib.open_install.OpenInstallHelper;
import com.zalvidor.sdklib.umeng.UmengDelegate;
import com.zalvidor.sdklib.yidun.YiDunDelegate;

public class STMainApplication extends BaseApplication {
    private static final String TAG = "STMainApplication";
    /**
     * Assigned in onCreate, so getInstance returns null before that.
     */
    private static STMainApplication instance;

    /**
     * Empty until the main process reads it from HumeSDK. A non-empty value overrides the manifest
     * analytics channel.
     */
    private String humeSDKChannel="";


    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.print("STMainApplication onCreate");
        instance = this;
        if (isMainProcess()) {
            LogUtil.print("this is main process");
            //启动目录
            initGameDirectory();
            //添加引擎缓存
            FlutterUtil.buildFlutterEngine(getApplicationContext());


            BuglyDelegate.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", getApplicationContext().getPackageName());

            humeSDKChannel = HumeSDK.getChannel(getApplicationContext());
            Log.e(TAG, "onCreate: humeSDKChannel---->"+humeSDKChannel.length()+ "   "+humeSDKChannel);

            // The app key must be set before the reflective pre-init so that pre-init can use it.
            OpenInstallDelegate.setAppKey(getOpenInstallKey());
            OpenInstallHelper.getInstance().preInitByReflection(getApplicationContext());

            //统计
            UmengDelegate.appKey = getUmengKey();
            // Key and channel are set before setContext and preInit. resetUmengChannel runs after
            // the manifest channel is read, so a non-empty HumeSDK channel wins. For example,
            // manifest "a" plus HumeSDK "b" gives "b", while HumeSDK "" keeps "a".
            UmengDelegate.channel = getUmengChannel();
            resetUmengChannel(humeSDKChannel);
            UmengDelegate.setContext(getApplicationContext());
            UmengDelegate.setProcessEvent(true);
            UmengDelegate.preInit();
            //在这里去初始化易盾
            YiDunDelegate.init(this, "YOUR_YIDUN_APP_ID");

            STRouterUtil.setRouter(new STRouterImpl());

        } else {
            // Sub-processes skip the HumeSDK override. They call init instead of the preInit used
            // in the main process.
            LogUtil.print("this is sub process");

            UmengDelegate.appKey = getUmengKey();
            UmengDelegate.channel = getUmengChannel();
            UmengDelegate.setContext(getApplicationContext());
            UmengDelegate.init();
        }


    }

    /**
     * All paths are under the app's internal files directory. /res is created before its resource
     * subfolders.
     */
    private void initGameDirectory() {
        String filesDir = getApplicationContext().getFilesDir().getAbsolutePath();
        FileUtil.createDir(filesDir + "/temp");
        FileUtil.createDir(filesDir + "/res");
        FileUtil.createDir(filesDir + "/res/resource");
        FileUtil.createDir(filesDir + "/res/resource2");
        FileUtil.createDir(filesDir + "/res/resource3");
        FileUtil.createDir(filesDir + "/res/resource4");
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    public static STMainApplication getInstance() {
        return instance;
    }
    /**
     * An empty or null meta-data value becomes the literal string "null", so UmengDelegate never
     * receives an empty key. getUmengChannel does the same.
     */
    public String getUmengKey() {
        String umengKey = getAppMetaDataString("UMENG_KEY", "");
        if (umengKey == null || umengKey.isEmpty()) {
            umengKey = "null";
        }
        return umengKey;
    }
    public String getUmengChannel() {
        String umengChannel = getAppMetaDataString("UMENG_CHANNEL", "");
        if (umengChannel == null || umengChannel.isEmpty()) {
            umengChannel = "null";
        }
        return umengChannel;
    }
    public void resetUmengChannel(String channel) {
        if(!TextUtils.isEmpty(channel)){
            UmengDelegate.channel = channel;
        }
    }
    public String getWechatAppId() {
        return WechatUtil.appId;
    }

    /**
     * No substitution is made here, so an empty string can be returned.
     */
    public String getOpenInstallKey() {
        return getAppMetaDataString("OPEN_INSTALL_KEY", "");
    }
}
