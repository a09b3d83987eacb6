/*
 * A Flutter host activity that runs a Dart engine and bridges app broadcasts to native features.
 * onCreate gets an engine from FlutterUtil, runs the default Dart entrypoint and attaches
 * AndroidToFlutterMethodCall to its executor. It then registers two receivers and subscribes to
 * EventBus, and onDestroy releases all three. FlutterToGameReceiver dispatches actions to helpers
 * that launch the game activity, start an app update, register with UmengDelegate or set up and
 * use WechatDelegate. WechatReceiver turns auth results into a WechatLoginCallBack call back into
 * Dart. The emulator flag taken from MainEvent is copied into each game launch intent.
 */
package com.zalvidor.main.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import com.bellebex.commonlib.event.MainEvent;
import com.bellebex.commonlib.manager.STPermissionManager;
import com.bellebex.commonlib.utils.LogUtil;
import com.bellebex.commonlib.utils.WechatUtil;
import com.zalvidor.main.R;
import com.zalvidor.main.flutter.AndroidToFlutterMethodCall;
import com.zalvidor.main.flutter.FlutterUtil;
import com.zalvidor.main.manager.AppUpdateManager;
import com.zalvidor.sdklib.umeng.UmengDelegate;
import com.zalvidor.sdklib.wechat.WechatDelegate;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class STMainActivity extends FlutterActivity {

    private final static String TAG = "STMainActivity";
    private FlutterToGameReceiver flutterReceiver;
    private WechatReceiver wxReceiver;
    private STPermissionManager permissionManager;
    /**
     * Created on first use by initWechat and reused afterwards. wechatAuthLogin and the share
     * calls in wxShare dereference it without a null check.
     */
    private WechatDelegate wechatDelegate;

    /**
     * Set by handleEvent from a type-1 MainEvent and copied into every game launch intent. It
     * stays false until such an event arrives.
     */
    private boolean isEmulator = false;
    /**
     * Assigned in onCreate before either receiver is registered, so broadcast handlers that call
     * invokeMethod find it set.
     */
    private AndroidToFlutterMethodCall androidToFlutterMethodCall;

    static {
        // Runs once, when the class is first initialized, before any instance exists.
        System.loadLibrary("stutils");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setNavigationBarColor only exists from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setNavigationBarColor(Color.parseColor("#141414"));
        }
        FlutterEngine flutterEngine = FlutterUtil.buildFlutterEngine(this);
        flutterEngine.getDartExecutor().executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault());

        androidToFlutterMethodCall = AndroidToFlutterMethodCall.registerWith(this, Objects.requireNonNull(flutterEngine).getDartExecutor());

        // Receivers are registered only after the bridge exists, because their handlers call into
        // Dart through it.
        registerFlutterReceiver();
        registerWechatReceiver();
        finishRequestPermission();
        // Makes handleEvent receive MainEvent posts. It must be balanced by the unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
    }

    private void registerWechatReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zalvidor.bellebex.wechat.auth");
        intentFilter.addAction("com.zalvidor.bellebex.wechat.share");
        intentFilter.addAction("com.zalvidor.bellebex.wechat.pay");
        wxReceiver = new WechatReceiver();
        registerAppReceiver(wxReceiver, intentFilter);
    }

    /**
     * On API 33 and above the receiver is registered as not exported. Below that, delivery is
     * limited to senders holding a permission whose name is built from the package name.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter intentFilter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(receiver, intentFilter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    /**
     * Each action string here selects a case in FlutterToGameReceiver's switch.
     */
    private void registerFlutterReceiver() {
        flutterReceiver = new FlutterToGameReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("jumpToGame");
        intentFilter.addAction("umengReg");
        intentFilter.addAction("upgradeApp");
        intentFilter.addAction("wxShare");
        intentFilter.addAction("umengOneKeyLogin");
        intentFilter.addAction("umengLoginCallBack");
        intentFilter.addAction("initWechat");
        intentFilter.addAction("wechatLogin");

        registerAppReceiver(flutterReceiver, intentFilter);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(MainEvent event) {
        // Only type-1 events carry the emulator flag. Other types are ignored.
        if (event.getType() == 1) {
            isEmulator = event.isEmulator();
            if (isEmulator)
                LogUtil.print("is emulator");
        }
    }

    private void finishRequestPermission() {
    }

    /**
     * Intent builders that launch this subclass instead of the base FlutterActivity, either with a
     * fresh engine or with a cached engine looked up by id.
     */
    public static NewEngineIntentBuilder withNewEngine() {
        return new NewEngineIntentBuilder(STMainActivity.class);
    }

    public static CachedEngineIntentBuilder withCachedEngine(String cachedEngineId) {
        return new CachedEngineIntentBuilder(STMainActivity.class, cachedEngineId);
    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases both receivers and the EventBus subscription made in onCreate.
        // unregisterReceiver throws for a receiver that was never registered.
        this.unregisterReceiver(flutterReceiver);
        this.unregisterReceiver(wxReceiver);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.print("STMainActivity onResume");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.print("STMainActivity onPause");
    }

    @Override
    public void onWindowFocusChanged(boolean isFocus) {
        super.onWindowFocusChanged(isFocus);
    }

    class FlutterToGameReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.print("action = " + action);
            // Actions that match no case do nothing.
            switch (action) {
                case "jumpToGame":
                    String jsonData = intent.getStringExtra("jsonData");
                    // Without a jsonData extra, an object is built from separate extras. For
                    // example, soPath a, wxAppId b and agentId c give
                    // {"soPath":"a","wxAppId":"b","agentId":"c","userInfo":"","stPoint":""}, with
                    // key order set by the HashMap.
                    if (jsonData == null) {
                        // jumpToGame 形式：参数分别放在 extras 中
                        Map<String, String> data = new HashMap<>();
                        data.put("soPath", intent.getStringExtra("soPath"));
                        data.put("wxAppId", intent.getStringExtra("wxAppId"));
                        data.put("agentId", intent.getStringExtra("agentId"));
                        data.put("userInfo", "");
                        data.put("stPoint", "");
                        jsonData = new JSONObject(data).toString();
                    }
                    jumpToGame(jsonData);
                    break;
                case "umengReg":
                    String userId = intent.getStringExtra("userId");
                    umengReg(userId);
                    break;
                case "upgradeApp":
                    String url = intent.getStringExtra("url");
                    // A missing version or promoterId extra reads as 0.
                    int versionCode = intent.getIntExtra("version", 0);
                    int promoterId = intent.getIntExtra("promoterId", 0);
                    upgradeApp(url, versionCode, promoterId);
                    break;
                case "wxShare":
                    String shareData = intent.getStringExtra("data");
                    wxShare(shareData);
                    break;
                case "umengOneKeyLogin":
                    String oneKeyLoginData = intent.getStringExtra("data");
                    umengOneKeyLogin(oneKeyLoginData);
                    break;
                case "initWechat":
                    String wxAppId = intent.getStringExtra("data");
                    initWechat(wxAppId);
                    break;
                case "initUmengOneKeyLogin":
                    initUmengOneKeyLogin();
                    break;
                case "umengLoginCallBack":
                    String token = intent.getStringExtra("token");
                    String appKey = intent.getStringExtra("appKey");
                    // The sender chooses which Dart method receives the token by naming it in
                    // callbackFunctionName.
                    String callbackFunctionName = intent.getStringExtra("callbackFunctionName");
                    umengOneKeyLoginCallBack(token, appKey, callbackFunctionName);
                    break;
            }
        }
    }

    /**
     * Sends the auth response from WechatDelegate to Dart as WechatLoginCallBack, with the numeric
     * code and the auth string. wechatDelegate must already be set.
     */
    public void wechatAuthLogin(Bundle extras) {
        Map<String, String> authResponse = wechatDelegate.onAuthResponse(extras);
        // Parsing and then re-stringifying normalizes the code, so "007" is sent as "7". A missing
        // code throws NullPointerException, and a non-numeric one throws NumberFormatException.
        int code = Integer.parseInt(Objects.requireNonNull(authResponse.get("code")));
        String authCode = authResponse.get("auth");
        Map<String, String> arguments = new HashMap<>(2);
        arguments.put("code", String.valueOf(code));
        arguments.put("authCode", authCode);
        androidToFlutterMethodCall.invokeMethod("WechatLoginCallBack", arguments);
    }

    @Override
    public void onUserLeaveHint() {
    }


    public void initUmengOneKeyLogin() {
    }

    /**
     * Does nothing if the bridge is not yet set. The argument key is lowercase appkey even though
     * the extra is read as appKey.
     */
    private void umengOneKeyLoginCallBack(String token, String appKey, String callbackFunctionName) {
        if (androidToFlutterMethodCall != null) {
            Map<String, String> arguments = new HashMap<>(2);
            arguments.put("token", token);
            arguments.put("appkey", appKey);

            androidToFlutterMethodCall.invokeMethod(callbackFunctionName, arguments);
        }
    }

    private void umengOneKeyLogin(String data) {
    }

    /**
     * Reads a JSON share request. type 0 shares a web page from url, title and desc with the
     * bundled wxshare icon, type 1 shares text, and type 2 shares the image at path. sceneType is
     * passed through as given. For example, {"type":1,"sceneType":0,"text":"hi"} calls
     * shareText(0, "hi"). Any other type shares nothing.
     */
    private void wxShare(String data) {
        try {
            LogUtil.print(data);
            JSONObject jsonObject = new JSONObject(data);
            int shareType = jsonObject.getInt("type");
            int sceneType = jsonObject.getInt("sceneType");
            // If initWechat has not run yet, WeChat is set up from the payload's wxAppId before
            // sharing.
            if (wechatDelegate == null) {
                String wxAppId = jsonObject.getString("wxAppId");
                initWechat(wxAppId);
            }

            // Stops without sharing when isWXAppInstalled reports false.
            if (!wechatDelegate.isWXAppInstalled()) {
                return;
            }

            if (shareType == 0) {
                String webUrl = jsonObject.getString("url");
                String title = jsonObject.getString("title");
                String description = jsonObject.getString("desc");
                wechatDelegate.shareWebpage(sceneType, webUrl, title, description, R.drawable.wxshare);
            } else if (shareType == 1) {
                String content = jsonObject.getString("text");
                wechatDelegate.shareText(sceneType, content);
            } else if (shareType == 2) {
                String path = jsonObject.getString("path");
                wechatDelegate.shareCapture(sceneType, path);
            }
        } catch (Exception e) {
            // Malformed JSON or a missing key throws JSONException, which is only logged, so
            // nothing is shared.
            LogUtil.print(e.toString());
        }
    }

    /**
     * Only the first call creates and initializes the delegate, stores the app id in WechatUtil
     * and hands the delegate to the bridge. Later calls with a different id change nothing.
     */
    private void initWechat(String wxAppId) {
        if (wechatDelegate == null) {
            wechatDelegate = new WechatDelegate();
            wechatDelegate.init(this, wxAppId);
            WechatUtil.appId = wxAppId;
            androidToFlutterMethodCall.setWechatDelegate(wechatDelegate);
        }
    }

    private void upgradeApp(String url, int version, int promoterId) {
        // The update runs on the UI thread with this activity as its context.
        this.runOnUiThread(() -> AppUpdateManager.getInstance().updateApp(STMainActivity.this, url, version, promoterId));
    }

    private void umengReg(String userId) {
        this.runOnUiThread(() -> UmengDelegate.reg(userId));
    }

    /**
     * Starts the game activity through an implicit action built from the process name. For
     * example, process app.proc gives app.proc.subprocess.STGameActivity. The JSON payload and the
     * emulator flag travel as extras.
     */
    private void jumpToGame(String jsonData) {
        this.runOnUiThread(() -> {
            // the game activity is started by an action built from the process name
            String processName = getApplicationContext().getApplicationInfo().processName;
            LogUtil.print("gameActivity = " + processName + ".subprocess.STGameActivity");
            Intent gameIntent = new Intent(processName + ".subprocess.STGameActivity");
            gameIntent.putExtra("jsonData", jsonData);
            gameIntent.putExtra("isEmulator", isEmulator);
            // NEW_TASK lets the activity be started in its own task.
            gameIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(gameIntent);
        });
    }

    /**
     * Intents without extras are ignored. Pay and share results are only logged, and auth results
     * go to wechatAuthLogin.
     */
    private class WechatReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if (extras == null) {
                return;
            }
            String action = intent.getAction();
            LogUtil.print("WechatReceiver  action = " + action);
            if ("com.zalvidor.bellebex.wechat.pay".equals(action)) {
                LogUtil.print("WechatDelegate pay");
            } else if ("com.zalvidor.bellebex.wechat.auth".equals(action)) {
                LogUtil.print("WechatDelegate wechat_auth");
                wechatAuthLogin(extras);
            } else if ("com.zalvidor.bellebex.wechat.share".equals(action)) {
                // A missing wechat_share extra reads as false.
                boolean result = extras.getBoolean("wechat_share");
                LogUtil.print("wechat share :" + result);
            }
        }
    }
}
