/*
 * Static bridge between the native game code and Android services: the game calls these methods
 * for payments, social login and sharing, device and network queries, clipboard, analytics and the
 * protection service, and the native methods send results back. init has to run first, because it
 * stores the Activity and the wechat delegate in static fields that most other methods use. The
 * public battery, account, point and emulator fields are only read here, so their values depend on
 * whoever assigns them. The protection-service methods cast the stored Activity to STGameActivity,
 * call its iYiDunService field, and log any exception.
 */
package com.zalvidor.bellebex;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;

import com.bellebex.commonlib.utils.CommonUtil;
import com.bellebex.commonlib.utils.DeviceUtil;
import com.bellebex.commonlib.utils.LogUtil;
import com.bellebex.commonlib.utils.NetUtil;
import com.zalvidor.game.activity.STGameActivity;
import com.zalvidor.game.common.PayPlatformType;
import com.zalvidor.sdklib.ali.AliPayActivity;
import com.zalvidor.sdklib.umeng.UmengDelegate;
import com.zalvidor.sdklib.wechat.WechatDelegate;

import org.json.JSONObject;

/**
 * 中间层，处理java与c++通信
 * STGameActivity 交互者
 */
public class PlatformSDK {

    /**
     * The native side passes an index into this array to requestPermission, so the order matters:
     * 0 asks for audio recording and 1 asks for external storage writes.
     */
    private static final String[] REQUEST_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
    /**
     * Set by init and null until then. Nearly every method below dereferences it.
     */
    private static Activity activity;
    public static WechatDelegate wechatDelegate;

    /**
     * The getters return these values unchanged, so the defaults 0, false and empty string stay
     * until some other code assigns new ones.
     */
    public static int batteryLevel = 0;
    public static boolean batteryCharging = false;
    public static String accountInfo = "";
    public static String stPoint = "";

    public static boolean emulator = false;
    public static boolean dropBangleData = false;
    /**
     * Only setYidunRoleInfo and setHTPImpIoctl write this flag here, and they only ever set it to
     * true.
     */
    public static boolean dropHTPData = false;

    /**
     * AliPayActivity receives the activity before the static field is stored. Nothing here checks
     * for a repeated call, so a second call overwrites both stored references.
     */
    public static void init(Activity activity, WechatDelegate wechatDelegate) {
        PlatformSDK.wechatDelegate = wechatDelegate;
        AliPayActivity.init(activity);
        PlatformSDK.activity = activity;
    }

    /**
     * 支付
     *
     * @param payPlatform 平台
     * @param params      支付所需参数
     */
    public static void pay(int payPlatform, String params) {
        LogUtil.print("pay " + payPlatform + "   " + params);
        // Dispatches on the numeric code from PayPlatformType. The WECHAT_MINI branch only logs,
        // and a code that matches no branch does nothing at all, so no payment starts and no
        // result is reported from here.
        if (payPlatform == PayPlatformType.WECHAT.value()) {
            LogUtil.print("wx wft h5");
            wechatDelegate.wftPay(params, activity);
        } else if (payPlatform == PayPlatformType.ALIPAY.value()) {
            AliPayActivity.pay(params);
        } else if (payPlatform == PayPlatformType.WECHAT_MINI.value()) {
            LogUtil.print("wx mini programe");
        } else if (payPlatform == PayPlatformType.WECHAT_NOW_PAY_WAP.value()) {
            LogUtil.print("wx now pay wap");
            wechatDelegate.nowWapPay(params, activity);
        }
    }

    public static void wxSignIn() {
        wechatDelegate.signIn();
    }

    public static void wxShareText(int scene, String text) {
        wechatDelegate.shareText(scene, text);
    }

    public static void wxShareCapture(int scene, String filePath) {
        wechatDelegate.shareCapture(scene, filePath);
    }

    public static void wxShareWebpage(int scene, String path, String title, String content) {
        wechatDelegate.shareWebpage(scene, path, title, content, 0);
    }

    /**
     * Implemented in native code. These three methods hand the auth, share and pay results to the
     * game.
     */
    public static native void onWechatAuthResult(int authResult, String code);

    public static native void onWeChatShare(boolean shareResult);

    public static native void onPayResult(int payResult, String payMessage);

    /**
     * Only the WECHAT code checks whether an app is installed. Every other value returns true,
     * including codes that pay() does not handle.
     */
    public static boolean hasPayPlatform(int platform) {
        if (platform == PayPlatformType.WECHAT.value()) {
            return wechatDelegate.isWXAppInstalled();
        }
        return true;
    }

    /**
     * 保存图片到相册
     *
     * @param filePath 图片地址
     * @return 是否保存成功
     */
    public static boolean saveImageToSystemMedia(String filePath) {
        return CommonUtil.saveImageToSystemMedia(activity, filePath);
    }

    /**
     * Always returns an empty string.
     */
    public static String getMacAddress() {
        return "";
    }

    public static String getUUID() {
        return DeviceUtil.getDeviceId(activity);
    }

    public static String getDeviceType() {
        return DeviceUtil.getDeviceType();
    }

    public static boolean isWifiConnected() {
        // Returns true only when NetUtil reports the network type as exactly NET_WIFI.
        return NetUtil.getNetType(activity.getBaseContext()) == NetUtil.NET_WIFI;
    }

    public static int getNetSignalLevel() {
        return DeviceUtil.getNetSignalLevel(activity);
    }

    public static int getBatteryLevel() {
        return batteryLevel;
    }

    public static boolean batteryIsCharging() {
        return batteryCharging;
    }

    public static void setPasteboardText(String text) {
        CommonUtil.setPasteboardText(activity, text);
    }

    public static String getClipboardText() {
        return CommonUtil.getClipboardText(activity);
    }

    /**
     * 跳转到android群
     *
     * @param key QQ群key
     */
    public static boolean joinQQGroup(String key) {
        // The key is appended as-is to an already URL-encoded query. If no installed app handles
        // the scheme, startActivity throws ActivityNotFoundException, which is caught and returned
        // as false.
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static String getAccountInfo() {
        LogUtil.print("getAccountInfo:" + PlatformSDK.accountInfo);
        return PlatformSDK.accountInfo;
    }

    public static String getStPoint() {
        return PlatformSDK.stPoint;
    }

    public static boolean useTokenLoginFailureIsOpenLoginGUI() {
        return true;
    }

    /**
     * Returns the manifest versionCode. It returns 0 when init has not run or when the package
     * lookup throws.
     */
    public static int getAppVersion() {
        if (activity == null) {
            return 0;
        }
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            LogUtil.printExceptionInfo(e);
            return 0;
        }
    }

    /**
     * Builds a JSON object with six string values. The "cpu_api" key holds CPU_ABI, and the SDK
     * level is a string such as "30". If any put fails, the method returns an empty string.
     */
    public static String getDeviceData() {
        try {
            JSONObject deviceInfo = new JSONObject();
            deviceInfo.put("brand", android.os.Build.BRAND);
            deviceInfo.put("cpu_api", Build.CPU_ABI);
            deviceInfo.put("model", Build.MODEL);
            deviceInfo.put("manufacturer", Build.MANUFACTURER);
            deviceInfo.put("os", Build.VERSION.RELEASE);
            deviceInfo.put("sdk", String.valueOf(Build.VERSION.SDK_INT));
            LogUtil.print(deviceInfo.toString());
            return deviceInfo.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static void umengReg(String userId) {
        UmengDelegate.reg(userId);
    }

    public static void umengLogin(String userId) {
        UmengDelegate.login(userId);
    }

    public static void umengCreateRole(String userId) {
        UmengDelegate.createRole(userId);
    }

    /**
     * Despite its name, this method forwards to the game activity's protection service, not to
     * UmengDelegate. It assumes the stored activity is an STGameActivity.
     */
    public static void umengStartPay(String serverId, String productName, String productId, String orderId) {
        LogUtil.print("PlatformSDK umengStartPay");
        STGameActivity gameActivity = (STGameActivity) activity;
        try {
            if (gameActivity.iYiDunService != null) {
                LogUtil.print("yidun service is not null");
                gameActivity.iYiDunService.startPay(serverId, productName, productId, orderId);
            }
        } catch (Exception e) {
            LogUtil.print(e.toString());
        }
    }

    public static void umengFinishPay(int status) {
        LogUtil.print("PlatformSDK umengFinishPay");
        STGameActivity gameActivity = (STGameActivity) activity;
        try {
            if (gameActivity.iYiDunService != null) {
                LogUtil.print("yidun service is not null");
                gameActivity.iYiDunService.finishPay(status);
            }
        } catch (Exception e) {
            LogUtil.print(e.toString());
        }
    }

    public static boolean isEmulator() {
        LogUtil.print("Platform isEmulator"+" : " + emulator);
        return emulator;
    }

    /**
     * An index outside 0..1 is ignored. For example, index 1 asks STGameActivity for
     * WRITE_EXTERNAL_STORAGE. Any other Activity type is skipped silently.
     */
    public static void requestPermission(int index) {
        if (index < 0 || index >= REQUEST_PERMISSIONS.length) {
            return;
        }
        if (activity instanceof STGameActivity) {
            STGameActivity gameActivity = (STGameActivity) activity;
            gameActivity.requestPermission(REQUEST_PERMISSIONS[index]);
        }
    }

    /**
     * Falls back to the empty string when the activity is missing or the lookup throws.
     */
    public static String getAppPackageName(){
        String packageName = "";
        try {
            packageName = activity.getApplication().getPackageName();
        }catch (Exception e){

        }
        return packageName;
    }

    public static void setYidunRoleInfo(String roleId, String roleName, String roleAccount, String roleServer, String gameJson) {
        LogUtil.print("PlatformSDK setYidunRoleInfo roleId:" + roleId + " roleName:" + roleName + " roleAccount:" + roleAccount + " roleServer:" + roleServer + " gameJson:" + gameJson);
        // The flag is set before the service is checked, so it becomes true even when
        // iYiDunService is null.
        PlatformSDK.dropHTPData = true;
        STGameActivity gameActivity = (STGameActivity) activity;
        try {
            if (gameActivity.iYiDunService != null) {
                LogUtil.print("yidun service is not null");
                gameActivity.iYiDunService.setRoleInfo(roleId, roleName, roleAccount, roleServer, gameJson);
            }
        } catch (Exception e) {
            LogUtil.print(e.toString());
        }
    }

    public static void setHTPImpIoctl(int gamePlayId, int sceneId) {
        LogUtil.print("PlatformSDK setHTPImpIoctl gamePlayId:" + gamePlayId + " sceneId:" + sceneId);
        PlatformSDK.dropHTPData = true;
        STGameActivity gameActivity = (STGameActivity) activity;
        try {
            if (gameActivity.iYiDunService != null) {
                LogUtil.print("yidun service is not null");
                gameActivity.iYiDunService.setHTPImpIoctl(gamePlayId, sceneId);
            }
        } catch (Exception e) {
            LogUtil.print(e.toString());
        }
    }

    public static boolean isRestartApp() {
        return false;
    }

    public static void restartApp() {

    }

    public static String getPaySDKList() {
        return "1.2";
    }

    /**
     * Native receiver for a heartbeat cipher and hash, each passed with its own length.
     */
    public static native void onHTPHeartBeat(int cipherLength, byte[] cipher, int hashLength, byte[] hash);
}
