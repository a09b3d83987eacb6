/*
 * Bridges Dart code and Android over one MethodChannel: registerWith builds a handler for an
 * Activity and installs it, so every call on that channel lands in onMethodCall, which switches on
 * the method name. Most cases reply at once. Three (initWechat, initUmengOneKeyLogin,
 * umengOneKeyLogin) only relay the request as a broadcast through sendActionBroadcast. The two
 * bitLib login cases reply later from SDK callbacks and share loginHelper and oneKeyLoginResult,
 * so initBitLibOneKey must run before bitLibOneKeyLogin. invokeMethod goes the other way and calls
 * into Dart on the same channel.
 */
package com.zalvidor.main.flutter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import cc.quicklogin.sdk.LoginHelper;
import cc.quicklogin.sdk.open.InitResultListener;
import cc.quicklogin.sdk.open.LoginInfo;
import cc.quicklogin.sdk.open.LoginResultListener;

import com.bellebex.commonlib.utils.AppInfoUtils;
import com.bellebex.commonlib.utils.ApplicationUtil;
import com.bellebex.commonlib.utils.DeviceUtil;
import com.bellebex.commonlib.utils.LogUtil;
import com.zalvidor.main.jni.JniHelper;
import com.zalvidor.sdklib.open_install.OpenInstallDelegate;
import com.zalvidor.sdklib.umeng.UmengDelegate;
import com.zalvidor.sdklib.wechat.WechatDelegate;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class AndroidToFlutterMethodCall implements MethodChannel.MethodCallHandler {

    private static final String TAG = "AndroidToFlutterMethodC";
    private final Activity activity;
    /**
     * Set by registerWith right after construction; the constructor is private, so every instance
     * has its channel before invokeMethod can run.
     */
    private MethodChannel channel;
    /**
     * The last Result answered by the bitLibOneKeyLogin callback, compared by identity to stop a
     * second answer to the same call.
     */
    private MethodChannel.Result oneKeyLoginResult;
    /**
     * Null until setWechatDelegate is called, and while null the two wechat cases reply false.
     */
    private WechatDelegate wechatDelegate;
    //一键登录
    private LoginHelper loginHelper;


    private AndroidToFlutterMethodCall(Activity activity) {
        this.activity = activity;
    }

    /**
     * The handler keeps the Activity it is given and uses it to start activities, send broadcasts
     * and read assets, so it should be rebuilt if that Activity goes away.
     */
    public static AndroidToFlutterMethodCall registerWith(Activity activity, BinaryMessenger messenger) {
        AndroidToFlutterMethodCall flutterMethodCall = new AndroidToFlutterMethodCall(activity);
        flutterMethodCall.channel = new MethodChannel(messenger, "com.zalvidor.bellebex/native.to.flutter");
        flutterMethodCall.channel.setMethodCallHandler(flutterMethodCall);
        return flutterMethodCall;
    }

    public void setWechatDelegate(WechatDelegate delegate) {
        wechatDelegate = delegate;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Cases that read call.arguments.toString() need Dart to pass a non-null argument, or a
        // NullPointerException is thrown.
        switch (call.method) {
            case "initWechat": {
                String data = call.arguments.toString();
                // The reply of "" only means the broadcast was sent, not that any receiver handled
                // it.
                sendActionBroadcast(activity, "initWechat", "data", data);
                result.success("");
                break;
            }
            case "initUmeng": {
                LogUtil.print("java init umeng");
                UmengDelegate.init();
                result.success("");
                break;
            }
            case "openQQ": {
                // Either of the two app checks is enough; otherwise false is returned and nothing
                // is started.
                if (AppInfoUtils.QQInstalled(activity.getApplication()) || AppInfoUtils.QQTimInstalled(activity.getApplication())) {
                    String openWeb = call.arguments.toString();
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(openWeb));
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setAction(Intent.ACTION_VIEW);
                    activity.startActivity(intent);
                    result.success(true);
                } else {
                    result.success(false);
                }
                break;
            }
            case "installApp": {
                String path = call.arguments.toString();
                File file = new File(path);
                if (file.exists()) {
                    Uri fileUri;
                    // Only above M, that is from N on, is a content URI built; on M itself and
                    // below, a plain file URI is used.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        fileUri = FileProvider.getUriForFile(activity,
                                activity.getApplicationContext().getPackageName() + ".provider",
                                file);
                    } else {
                        fileUri = Uri.fromFile(file);
                    }
                    // true means the install screen was requested, not that the install succeeded.
                    ApplicationUtil.installApk(activity, fileUri);
                    result.success(true);
                } else {
                    result.success(false);
                }
                break;
            }
            case "getExternalStorageDirectory": {
                // This is the app-specific external directory, which needs no storage permission.
                File file = activity.getExternalFilesDir(null);
                result.success(file.toString());
                break;
            }
            case "notifyMediaToScanFiles": {
                String path = call.arguments.toString();
                File file = new File(path);
                if (file.exists()) {
                    // Asks the media scanner to index the file; false is returned when the path
                    // does not exist.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
                    activity.sendBroadcast(intent);
                    result.success(true);
                } else {
                    result.success(false);
                }
                break;
            }
            case "initUmengOneKeyLogin": {
                // Sends an empty data extra because this action takes no argument from Dart.
                sendActionBroadcast(activity, "initUmengOneKeyLogin", "data", "");
                result.success("");
                break;
            }
            case "umengOneKeyLogin": {
                String data = call.arguments.toString();
                sendActionBroadcast(activity, "umengOneKeyLogin", "data", data);
                result.success("");
                break;
            }
            case "wechatHasInstalled":
                if (wechatDelegate == null) {
                    result.success(false);
                } else {
                    // Reports whatever the delegate says about the app being installed.
                    result.success(wechatDelegate.isWXAppInstalled());
                }
                break;
            case "wechatLogin":
                if (wechatDelegate != null) {
                    wechatDelegate.signIn();
                    result.success(true);
                } else {
                    result.success(false);
                }
                break;
            case "getGameLoginPwd": {
                String info = call.arguments.toString();
                try {
                    // The argument string goes unchanged to JniHelper.onDecrypt, and any exception
                    // from it is replied as "" instead of an error.
                    result.success(JniHelper.onDecrypt(info));
                } catch (Exception e) {
                    result.success("");
                }
                break;
            }
            case "joinQQGroup": {
                String key = call.arguments.toString();
                result.success(joinQQGroup(key));
                break;
            }
            // Reads a field named humeSDKChannel from the running Application object by
            // reflection.
            case "getHumeChannel": {//获取渠道号
                try {
                    Application application = activity.getApplication();
                    Class<?> clazz = application.getClass();
                    Log.e(TAG, "onMethodCall: class------>" + clazz);
                    // getDeclaredFields lists only fields declared on the Application's own
                    // runtime class, not inherited ones.
                    Field[] declaredFields = clazz.getDeclaredFields();
                    for (Field field : declaredFields) {
                        Log.e(TAG, "onMethodCall: field------>" + field);
                        if (TextUtils.equals(field.getName(), "humeSDKChannel")) {
                            // setAccessible lets a private field be read.
                            field.setAccessible(true);
                            Object value = field.get(application);
                            Log.e(TAG, "onMethodCall: humeSDKChannel field find result--->" + value);
                            if (value != null) {
                                result.success(value.toString());
                                // Returns instead of breaking so the fallback "" below is not sent
                                // as a second reply.
                                return;
                            }
                        }
                    }
                    // Reached when no such field exists or its value is null.
                    result.success("");
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    result.success("");
                }
                break;
            }
            case "getSTJsonData": {

                try {
                    AssetManager assetManager = activity.getAssets();
                    // Opens st.json from the app's assets folder.
                    InputStream inputStream = assetManager.open("st.json");

                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int length;
                    // Copies in 1024-byte chunks until read returns -1; a 2500-byte file is read
                    // as 1024, 1024 and 452.
                    while ((length = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, length);
                    }
                    inputStream.close();
                    // The no-argument toString decodes the bytes with the platform default
                    // charset.
                    result.success(outputStream.toString());
                    outputStream.close();
                } catch (Exception e) {
                    // A missing asset or a read failure is replied as "".
                    result.success("");
                }
                break;

            }
            case "OpenInstallInit": {
                // The OpenInstall cases hand work to OpenInstallDelegate and reply "" at once;
                // only OpenInstallReport passes on the Dart argument.
                OpenInstallDelegate.init(activity);
                result.success("");
                break;
            }
            case "OpenInstallRegister": {
                OpenInstallDelegate.register();
                result.success("");
                break;
            }
            case "OpenInstallReport": {
                String event = call.arguments.toString();
                OpenInstallDelegate.report(event);
                result.success("");
                break;
            }
            case "getOpenInstallChannel": {
                result.success(OpenInstallDelegate.getChannelCode());
                break;
            }
            case "setOpenInstallBindData": {
                OpenInstallDelegate.setBindData();
                result.success("");
                break;
            }
            case "umengLogin": {
                String userId = call.arguments.toString();
                // The argument is taken as a user id and passed on unchanged.
                UmengDelegate.login(userId);
                result.success("");
                break;
            }
            case "umengRegister": {
                String userId = call.arguments.toString();
                UmengDelegate.reg(userId);
                result.success("");
                break;
            }
            case "getUuidForDevice":
                // Replies with whatever DeviceUtil.getDeviceId returns for this Activity.
                result.success(DeviceUtil.getDeviceId(activity));
                break;
            case "initBitLibOneKey": {
                String data = call.arguments.toString();
                // No reply is sent here; the Dart call completes when InitResultListener reports
                // isOk. loginHelper keeps the returned helper for bitLibOneKeyLogin.
                loginHelper = LoginHelper.init(activity, data, new InitResultListener() {
                    @Override
                    public void onComplete(boolean isOk, String msg) {
                        result.success(isOk);
                    }
                });
                break;
            }
            case "bitLibOneKeyLogin": {
                Log.e(TAG, "onMethodCall: bitLibOneKeyLogin start!!!!!");
                // Relies on loginHelper having been set by initBitLibOneKey.
                loginHelper.getAccessCode(new LoginResultListener() {
                    @Override
                    public void onComplete(final LoginInfo loginInfo) {
                        Log.e(TAG, "onMethodCall: bitLibOneKeyLogin result----> " + loginInfo);
                        // The reply is posted to the UI thread because Flutter results must be
                        // sent on the platform main thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The LoginInfo fields are copied into a map under fixed keys,
                                // since a channel reply must be made of types the codec can
                                // encode.
                                Map<String, Object> loginResult = new HashMap<>();
                                loginResult.put("resultCode", loginInfo.getResultCode());
                                loginResult.put("msg", loginInfo.getMsg());
                                loginResult.put("operatorType", loginInfo.getOperatorType());
                                loginResult.put("accessCode", loginInfo.getAccessCode());
                                loginResult.put("authCode", loginInfo.getAuthCode());
                                loginResult.put("traceId", loginInfo.getTraceId());
                                loginResult.put("mobile", loginInfo.getMobile());
                                // If the listener fires more than once for the same call, only the
                                // first firing answers, because result then equals
                                // oneKeyLoginResult.
                                if (oneKeyLoginResult != result) {
                                    result.success(loginResult);
                                    oneKeyLoginResult = result;
                                }
                            }
                        });
                    }
                }, 8000);
                break;
            }
            default:
                // Unknown method names fall through here without calling result.
                break;
        }
    }

    /**
     * The intent carries only an action and one string extra, with no package or component set, so
     * it goes to any receiver registered for that action string.
     */
    private static void sendActionBroadcast(Context context, String action, String key, String data) {
        Intent intent = new Intent();
        intent.putExtra(key, data);
        intent.setAction(action);
        context.sendBroadcast(intent);
    }

    public void invokeMethod(String method, Map<String, String> params) {
        LogUtil.print(method + "|" + params.toString());
        // Dart's reply is ignored apart from a log line for each outcome.
        channel.invokeMethod(method, params, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                Log.d("flutter", "invokeMethod: success");
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                Log.d("flutter", "invokeMethod: error");
            }

            @Override
            public void notImplemented() {
                Log.d("flutter", "invokeMethod: notImplemented");
            }
        });
    }

    public boolean joinQQGroup(String key) {
        Intent intent = new Intent();
        // The key is appended after an already-encoded URL without encoding of its own.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"+key));
        try {
            // startActivity throws when no app can handle this URI scheme, and the catch turns
            // that into false.
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            return false;
        }
    }
}
