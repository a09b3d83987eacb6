package cc.quicklogin.common.util;

import android.Manifest;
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

/**
 * Process-wide device details. Permission flags are read once, in the constructor, so permissions
 * granted later are not seen until the process restarts.
 */
public class DeviceInfo {

    private static DeviceInfo instance;
    private String imei = "";
    private String simOperator2 = "";
    private boolean imeiFetched = false;
    private String androidId = "";
    private boolean hasPhoneStatePerm;
    private boolean hasStoragePermission;
    private boolean hasNetworkPerm;
    private Context context;
    private boolean hasLocationPerm;

    /**
     * READ_EXTERNAL_STORAGE only exists from API 16, so below that hasStoragePermission stays
     * false.
     */
    private DeviceInfo(Context context) {
        this.context = context;
        hasPhoneStatePerm = PermissionUtil.hasPermission(context,
                Manifest.permission.READ_PHONE_STATE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            hasStoragePermission = PermissionUtil.hasPermission(context,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        hasNetworkPerm = PermissionUtil.hasPermission(context,
                Manifest.permission.ACCESS_NETWORK_STATE);
        hasLocationPerm = PermissionUtil.hasPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }


    /**
     * Double-checked lazy singleton. Only the first caller's context is kept. The field is not
     * volatile.
     */
    public static DeviceInfo getInstance(Context context) {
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
     * Lookup order is in-memory value, then the value saved in prefs, then the system. The system
     * is asked at most once per process, because imeiFetched is set in finally.
     */
    private String fetchImei(int slot) {
        LoginPrefs prefs = LoginPrefs.getInstance(context);
        try {
            // 先取内存中的 IMEI
            if (slot == 0) {
                if (!TextUtils.isEmpty(imei)) {
                    return imei;
                } else {
                    // 取用户缓存的 IMEI
                    imei = prefs.getImei();
                    if (!TextUtils.isEmpty(imei)) {
                        return imei;
                    } else if (Build.VERSION.SDK_INT > 28) {
                        return "";
                    }
                }
            }

            // 再去系统 IMEI
            if (!hasPhoneStatePerm) {
                Logger.debug("无 READ_PHONE_STATE 权限！");
                return "";
            }

            if (imeiFetched) {
                Logger.debug("该应用当次启动已获取过数据，不再获取！");
                return "";
            }
        } catch (Throwable ignored) {
            imeiFetched = true;
            return "";
        }

        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (manager != null) {
                // Only API 28 and below read the IMEI and SIM operator. The values are saved to
                // prefs so the cache can serve them later.
                if (Build.VERSION.SDK_INT <= 28) { // android 10 以下尝试获取 phone info 信息，获取后将不再获取该信息
                    imei = readImei(0);
                    simOperator2 = manager.getSimOperator();
                } else {
                    Logger.debug("Android 10.0以下尝试获取 phone info 信息，获取后将不再获取该信息");
                }
            }
            if (!TextUtils.isEmpty(imei)) {
                prefs.setImei(imei);
            }
            if (!TextUtils.isEmpty(simOperator2)) {
                prefs.setImsi(simOperator2);
            }

            // Only slot 0 returns a value. Other slots only refresh prefs, then return "".
            if (slot == 0) {
                return imei;
            }
        } catch (Throwable ignored) {
        } finally {
            imeiFetched = true;
        }
        return "";
    }

    /**
     * Reads a hidden system property by reflection. The "" passed to get is the default, and any
     * reflection failure also gives "".
     */
    private static String getSystemProperty(String name) {
        try {
            Class clz = Class.forName("android.os.SystemProperties");
            return (String) clz.getMethod("get", String.class, String.class).invoke(clz, name, "");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 获取应用内显示数据
     */
    private DisplayMetrics getDisplayMetrics2(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        if (wm != null) {
            Display display = wm.getDefaultDisplay();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                display.getRealMetrics(outMetrics);
            } else {
                display.getMetrics(outMetrics);
            }
            return outMetrics;
        }
        return null;
    }

    /**
     * From API 26 this calls getImei(slot) by reflection. On API 21-25 it reads a system property.
     * If both give nothing, it falls back to getDeviceId.
     */
    private String readImei(int slot) {
        String imei = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Class clz = tm.getClass();
                    Method m = clz.getMethod("getImei", int.class);
                    imei = (String) m.invoke(tm, slot);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    imei = getSystemProperty("ril.gsm.imei");
                }
            }
        } catch (Exception ignored) {
        }
        if (TextUtils.isEmpty(imei)) {
            String tmpImei = getDeviceIdFallback(slot);
            // A fallback value is only used if it has at least 15 characters. Otherwise the empty
            // imei is returned.
            if (!TextUtils.isEmpty(tmpImei) && tmpImei.length() >= 15) {
                return tmpImei;
            }
        }
        return imei;
    }

    private String getDeviceIdFallback(int slot) {
        // The direct getDeviceId(slot) call needs API 23. Below that, the reflective call is the
        // only route.
        String deviceId = getDeviceIdFromManager(slot);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = getDeviceIdReflect(slot);
        }
        return deviceId;
    }

    private String getDeviceIdFromManager(int slot) {
        String imei = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                imei = tm.getDeviceId(slot);
            }
        } catch (Throwable ignored) {
        }
        return imei;
    }

    private String getDeviceIdReflect(int slot) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            Class clz = tm.getClass();
            Method m = clz.getMethod("getDeviceId", int.class);
            // If invoke returns null, toString throws. The catch turns that into "".
            return m.invoke(tm, slot).toString();
        } catch (Throwable ignored) {

        }
        return "";
    }

    public int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * 获得时区名
     */
    public String getTimeZoneName() {
        return TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
    }

    /**
     * Returns 2 for a diagonal of 7 inches or more, 1 for smaller screens, and 0 without a
     * WindowManager. For example, 1080x1920 px at 480 dpi gives sqrt(2.25²+4²) ≈ 4.6, so 1.
     */
    public int getScreenSizeLevel() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);
            double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
            double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
            double screenInches = Math.sqrt(x + y); // 屏幕尺寸
            return screenInches >= 7.0 ? 2 : 1;
        }
        return 0;
    }

    public int pxToDp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Truncates instead of rounding. For example, 100 px at density 3.0 gives 33.
        return (int) (pxValue / scale);
    }

    /**
     * 获取屏幕的宽度px
     */
    public int getScreenWidth() {
        int width = 0;
        DisplayMetrics displayMetrics = getDisplayMetrics2(context);
        if (displayMetrics != null) {
            width = displayMetrics.widthPixels;
        }
        return width;
    }

    /**
     * 获取屏幕的高度px
     */
    public int getScreenHeight() {
        int height = 0;
        DisplayMetrics displayMetrics = getDisplayMetrics2(context);
        if (displayMetrics != null) {
            height = displayMetrics.heightPixels;
        }
        return height;
    }

    public String getDeviceId() {
        return fetchImei(0);
    }

    /**
     * @return ANDROID_ID
     */
    public String getAndroidId() {
        try {
            // Cached once it is non-empty, so a failed or empty read is retried on the next call.
            if (TextUtils.isEmpty(androidId)) {
                androidId = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }
            return androidId;
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * 获取软件版本号
     *
     * @return 获取不到时为空字符串
     */
    public String getAppVersion() {
        PackageManager manager = context.getPackageManager();
        String versionCode = "";
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (info != null) {
                return info.versionName != null ? info.versionName : versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
        return "";
    }

    /**
     * Returns null when the state cannot be read. From API 21 it calls
     * TelephonyManager.getDataEnabled by reflection; before that,
     * ConnectivityManager.getMobileDataEnabled.
     */
    public Boolean getDataEnabled() {
        Boolean mobileDataEnabled = null;
        try {
            int sdkVersion = Build.VERSION.SDK_INT;
            if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                TelephonyManager telephonyService = (TelephonyManager) context.
                        getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyService == null) {
                    return null;
                }
                try {
                    Class c = Class.forName(telephonyService.getClass().getName());
                    Method m = c.getDeclaredMethod("getDataEnabled");
                    m.setAccessible(true);
                    mobileDataEnabled = (Boolean) m.invoke(telephonyService);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm == null) {
                    return null;
                }
                try {
                    Class cmClass = Class.forName(cm.getClass().getName());
                    Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
                    method.setAccessible(true); // Make the method callable
                    // get the setting for "mobile data"
                    mobileDataEnabled = (Boolean) method.invoke(cm);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            return null;
        }
        return mobileDataEnabled;
    }


    /**
     * 查询 Sim 卡是否准备就绪
     */
    public boolean isSimReady() {
        boolean result = false;

        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Any state other than SIM_STATE_READY, or any exception, gives false.
            if (telephonyManager != null && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                result = true;
            }
            Logger.info("Sim卡是否准备就绪? " + result);
        } catch (Exception e) {
        }
        return result;
    }
}
