/*
 * Gathers device facts for the SDK: time zone, screen size and pixel dimensions, Android ID, an
 * IMEI-style identifier, app version name, mobile-data state and SIM state, plus dp/px conversion.
 * One lazily created instance holds the context, permission flags read once at construction, and
 * identifiers already read, so later calls reuse them. The identifier path runs getDeviceId,
 * fetchImei, readImei, then getDeviceIdFromManager and getDeviceIdReflect, and saves what it finds
 * through LoginPrefs so a later process can read it without asking the system again. Most lookups
 * swallow exceptions and return an empty string, null, zero or false instead of throwing.
 */
package cc.quicklogin.common.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;
import java.util.TimeZone;

public class DeviceInfo {


    /**
     * Volatile so that a thread reading it outside the lock in getInstance sees a fully
     * constructed object.
     */
    private static volatile DeviceInfo instance = null;
    private Context context;
    /**
     * Filled by fetchImei from prefs or the system; an empty string means no value is known yet.
     */
    private String imei = "";
    /**
     * SIM operator code read together with the IMEI and saved through LoginPrefs.setImsi; this
     * class does not read it back.
     */
    private String simOperator = "";
    /**
     * Set once a system lookup has been attempted in this process, whether it succeeded or threw,
     * so fetchImei never queries the TelephonyManager twice.
     */
    private boolean imeiFetched = false;
    /**
     * Empty means getAndroidId has not stored a value yet; a null from Settings also counts as
     * empty there, so the lookup is retried.
     */
    private String androidId = "";

    /**
     * 判断应用程序是否有READ_PHONE_STATE权限
     */
    private boolean hasPhoneStatePerm;
    /**
     * 判断应用程序是否有READ_EXTERNAL_STORAGE权限
     */
    private boolean hasStoragePerm;
    /**
     * 判断应用程序是否有ACCESS_NETWORK_STATE权限
     */
    private boolean hasNetworkPerm;
    /**
     * 判断应用程序是否有ACCESS_COARSE_LOCATION权限
     */
    private boolean hasLocationPerm;

    /**
     * The contructor
     * READ_EXTERNAL_STORAGE only exists from API 16, so below that hasStoragePerm stays
     * false.
     *
     * @param context self
     */
    private DeviceInfo(Context context) {
        this.context = context;
        // The flags are captured once here, so a permission granted after the singleton exists is
        // not seen by later calls such as fetchImei.
        this.hasPhoneStatePerm = PermissionUtil.hasPermission(context,
                Manifest.permission.READ_PHONE_STATE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.hasStoragePerm = PermissionUtil.hasPermission(context,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        this.hasNetworkPerm = PermissionUtil.hasPermission(context,
                Manifest.permission.ACCESS_NETWORK_STATE);
        this.hasLocationPerm = PermissionUtil.hasPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * 获取DeviceInfo的单例方法
     * Double-checked lazy singleton on a volatile field. Only the first caller's context is kept.
     *
     * @param context self
     * @return DeviceInfo
     */
    public static DeviceInfo getInstance(Context context) {
        // The unlocked check keeps the common path cheap; the second check inside the lock stops
        // two threads that both saw null from building two instances.
        if (instance == null) {
            synchronized (DeviceInfo.class) {
                if (instance == null) {
                    instance = new DeviceInfo(context);
                }
            }
        }
        return instance;
    }

    /**
     * 获取时区信息（获得时区名）
     *
     * @return 时区名称
     */
    public String getTimeZoneName() {
        TimeZone tz = TimeZone.getDefault();
        // false asks for the standard-time name, so the result does not change with daylight
        // saving; SHORT gives the abbreviated form.
        return tz.getDisplayName(false, TimeZone.SHORT);
    }


    /**
     * 获取设备尺寸，根据对角线的英寸值得出
     * Returns 2 for a diagonal of 7 inches or more, 1 for smaller screens, and 0 without a
     * WindowManager. For example, 1080x1920 px at 480 dpi gives sqrt(2.25²+4²) ≈ 4.6, so 1.
     *
     * @return 设备尺寸
     */
    public int getScreenSizeLevel() {
        int level = 0;
        WindowManager manager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        if (manager != null) {
            Display display = manager.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            // widthPixels / xdpi divides an int by a float, giving the width in inches; the
            // diagonal is the hypotenuse of width and height.
            double screenSize = Math
                    .sqrt((Math.pow(metrics.widthPixels / metrics.xdpi, 2) + Math
                            .pow(metrics.heightPixels / metrics.ydpi, 2.0))); // 屏幕尺寸

            if (screenSize >= 7.0) {
                level = 2;
            } else {
                level = 1;
            }
        }
        return level;
    }

    /**
     * 屏幕信息（获取应用内显示数据）
     *
     * @param context
     * @return
     */
    private DisplayMetrics getRealDisplayMetrics(Context context) {
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // getRealMetrics includes system decorations such as the navigation bar, so the
                // sizes cover the full panel; getMetrics on older versions gives only the area
                // available to the app.
                display.getRealMetrics(dm);
            } else {
                display.getMetrics(dm);
            }
            return dm;
        } else {
            // A null here makes getScreenWidth and getScreenHeight report 0.
            return null;
        }
    }


    /**
     * 获取屏幕宽（获取屏幕的宽度px）
     *
     * @return 屏幕宽
     */
    public int getScreenWidth() {
        // Metrics are read on every call rather than cached.
        DisplayMetrics metrics = getRealDisplayMetrics(context);
        int w = 0;
        if (metrics != null) {
            w = metrics.widthPixels;
        }
        return w;
    }

    /**
     * 获取屏幕高（获取屏幕的高度px）
     *
     * @return 屏幕高
     */
    public int getScreenHeight() {
        DisplayMetrics metrics = getRealDisplayMetrics(context);
        int h = 0;
        if (metrics != null) {
            h = metrics.heightPixels;
        }
        return h;
    }


    /**
     * 获取设备的deviceId
     *
     * @return deviceId
     */
    public String getDeviceId() {
        // Slot 0 with phoneType 0 is the single-card path, the only branch of fetchImei that
        // returns the identifier it finds.
        return fetchImei(0);
    }

    /**
     * 获取设备的androidId
     *
     * @return androidId
     */
    public String getAndroidId() {
        // Copied to a local so the emptiness check and the return use the same value.
        final String androidId = this.androidId;
        if (TextUtils.isEmpty(androidId)) {
            try {
                // Assigns and returns in one step; if Settings yields null the field stays empty
                // and the next call asks again, and an exception falls through to the final "".
                return this.androidId = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
            }
        } else {
            return androidId;
        }
        return "";
    }


    /**
     * IMEI for single card phone or IMEI_SIM1 for dual card phone.
     * Lookup order is in-memory value, then the value saved in prefs, then the system. The system
     * is asked at most once per process, because imeiFetched is set in finally.
     */
    private String fetchImei(int phoneType) {
        // LoginPrefs is the persistent store for the identifier; its first use here creates it
        // with this context if nothing has yet.
        LoginPrefs prefs = LoginPrefs.getInstance(context);
        try {

            switch (phoneType) {
                case 0://IMEI_SINGLE
                    // 先取内存中的 IMEI
                    if (!TextUtils.isEmpty(imei)) {
                        return imei;
                    }
                    // 取用户缓存的 IMEI
                    imei = prefs.getImei();
                    if (!TextUtils.isEmpty(imei)) {
                        return imei;
                    }
                    // Above Android 9 this returns before imeiFetched is set, so on those versions
                    // only memory or prefs can supply a value.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                        return "";
                    }
                    break;
                // Any phoneType other than 0 skips the memory and prefs checks and goes to the
                // system lookup, whose results are still saved to prefs; the method then returns
                // "" for it.
                case 1:
                    break;
                default:
                    break;
            }
            // 再去系统 IMEI
            if (!hasPhoneStatePerm) {
                Logger.debug("无 READ_PHONE_STATE 权限！");
                return "";
            }
            // Stops a second system query in the same process after an earlier attempt produced
            // nothing.
            if (imeiFetched) {
                Logger.debug("该应用当次启动已获取过数据，不再获取！");
                return "";
            }
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    // For phoneType 0 this repeats the check above; for other types it is the only
                    // version guard before the telephony reads.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) { // android 10 以下尝试获取 phone info 信息，获取后将不再获取该信息
                        imei = readImei(0);
                        simOperator = tm.getSimOperator();
                    } else {
                        Logger.debug("Android 10.0以下尝试获取 phone info 信息，获取后将不再获取该信息");
                    }
                }
                // Only nonempty results are written, so a failed lookup does not overwrite a value
                // saved in an earlier run.
                if (!TextUtils.isEmpty(imei)) {
                    prefs.setImei(imei);
                }
                if (!TextUtils.isEmpty(simOperator)) {
                    prefs.setImsi(simOperator);
                }
                switch (phoneType) {
                    case 0:
                        return imei;
                    case 1:
                        break;
                    default:
                        break;
                }
                return "";
            } catch (Throwable e) {
                // Any failure yields ""; the finally below still marks the lookup as done.
                return "";
            } finally {
                imeiFetched = true;
            }
        } catch (Throwable e) {
            // Covers failures before the inner try, such as reading prefs, and also blocks further
            // system lookups in this process.
            imeiFetched = true;
            return "";

        }
    }

    /**
     * Tries TelephonyManager.getImei(slot) by reflection on Android 8 and later, the ril.gsm.imei
     * system property on Android 5 to 7, then the device-id fallbacks when both give nothing;
     * reflection errors are swallowed so the fallback still runs.
     */
    private String readImei(int slotIndex) {
        String imei = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Class<?> telephonyClass = tm.getClass();
                    Method method = telephonyClass.getMethod("getImei", int.class);
                    imei = (String) method.invoke(tm, slotIndex);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    imei = getSystemProperty("ril.gsm.imei");
                }
            }
        } catch (Exception ex) {
        }
        if (TextUtils.isEmpty(imei)) {
            String fallbackId = getDeviceIdFallback(slotIndex);
            if (!TextUtils.isEmpty(fallbackId)) {
                // A fallback shorter than 15 characters is dropped and imei stays empty; 15 or
                // more is taken as is.
                if (fallbackId.length() >= 15)
                    imei = fallbackId;
            }
        }
        return imei;
    }


    /**
     * Reads a platform property by reflection; the second argument to get is the default, so a
     * missing key or any reflection failure gives "".
     */
    private static String getSystemProperty(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method getMethod = clazz.getMethod("get", String.class, String.class);
            // The Class object is passed as the target; for a static method invoke ignores the
            // target.
            return (String) getMethod.invoke(clazz, key, "");
        } catch (Exception ex) {
        }
        return "";
    }

    /**
     * The public getDeviceId(int) call comes first and reflection second, used when the first
     * gives empty or null, since TextUtils.isEmpty treats null as empty.
     */
    private String getDeviceIdFallback(int slotIndex) {
        String deviceId = "";
        deviceId = getDeviceIdFromManager(slotIndex);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = getDeviceIdReflect(slotIndex);
        }
        return deviceId;
    }

    @SuppressLint("MissingPermission")
    private String getDeviceIdFromManager(int slotIndex) {
        String deviceId = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // getDeviceId(int) exists from Android 6; below that deviceId stays "".
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    deviceId = tm.getDeviceId(slotIndex);
                }
            }
        } catch (Throwable e) {
        }
        return deviceId;
    }

    private String getDeviceIdReflect(int slotIndex) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            // A null tm or a null result from invoke throws inside the try and ends in "".
            Class<?> telephonyClass = tm.getClass();
            Method getDeviceIdMethod = telephonyClass.getMethod("getDeviceId", int.class);
            Object deviceId = getDeviceIdMethod.invoke(tm, slotIndex);
            return deviceId.toString();
        } catch (Throwable e) {
        }
        return "";
    }


    /**
     * 应用程序的版本名称（获取软件版本号）
     *
     * @return 如果发生异常返回空字符串，和没有版本号一样
     */
    public String getAppVersion() {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi;
        try {
            // A null PackageInfo, a null versionName and a missing package all give "".
            pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi == null) {
                return "";
            } else {
                return pi.versionName == null ? "" : pi.versionName;
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * check if data enabled
     * Returns null when the state cannot be read. From API 21 it calls
     * TelephonyManager.getDataEnabled by reflection; before that,
     * ConnectivityManager.getMobileDataEnabled.
     */
    public Boolean getDataEnabled() {
        try {
            // Both branches call a method by reflection; getDeclaredMethod on the runtime class
            // finds only methods declared on that exact class, and setAccessible lets a non-public
            // one be called.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                TelephonyManager telephonyService = (TelephonyManager)
                        context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyService == null) {
                    return null;
                }

                try {
                    Method getDataEnabled = Class.forName(
                            telephonyService.getClass().getName())
                            .getDeclaredMethod("getDataEnabled");
                    getDataEnabled.setAccessible(true);
                    // Returns the Boolean as produced; a missing method or failed call is printed
                    // and falls through to the final null.
                    return (Boolean) getDataEnabled.invoke(telephonyService);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ConnectivityManager connectivityService =
                        (ConnectivityManager)
                                context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityService == null) {
                    return null;
                }

                try {
                    Method getMobileDataEnabled =
                            Class.forName(connectivityService.getClass()
                                    .getName())
                                    .getDeclaredMethod("getMobileDataEnabled");
                    getMobileDataEnabled.setAccessible(true); // Make the method callable
                    // get the setting for "mobile data"
                    return (Boolean) getMobileDataEnabled.invoke(connectivityService);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // Covers failures outside the inner try blocks, such as getSystemService throwing.
            return null;
        }
        return null;
    }


    /**
     * 判断手机Sim card是否已经准备好（查询 Sim 卡是否准备就绪）
     * Any state other than SIM_STATE_READY, or any exception, gives false.
     *
     * @return true sim card ready, otherwise false
     */
    public boolean isSimReady() {
        boolean isSimReady = false;
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                isSimReady = tm.getSimState() == TelephonyManager.SIM_STATE_READY;
            }
            Logger.info("Sim卡是否准备就绪? " + isSimReady);
        } catch (Exception e) {
            // ignore
        }
        return isSimReady;
    }

    /**
     * Uses the given context's metrics, not the stored one; the cast truncates, so 10.5 dp at
     * density 1.5 (15.75 px) becomes 15.
     */
    public int dpToPx(Context context, float dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    public int pxToDp(Context context, float px) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Divides by density and truncates toward zero, e.g. 100 px at density 3.0 gives 33.
        return (int) ((px / scale));
    }
}
