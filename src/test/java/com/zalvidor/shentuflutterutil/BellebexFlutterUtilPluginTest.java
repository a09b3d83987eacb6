/*
 * Exercises the util plugin's method channel as the Dart side would, through DartSide.call(UTIL,
 * method, args), around DartSide.fresh in setUp and DartSide.reset in tearDown. It checks fixed
 * and asset-backed answers, the Android id lookup and URI-to-path conversion. It also checks that
 * installApp starts an installer intent only for an existing file, and which vibration call
 * vibrate makes for each argument shape.
 */
package com.zalvidor.shentuflutterutil;

import static com.zalvidor.main.flutter.DartSide.UTIL;
import static com.zalvidor.main.flutter.DartSide.call;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.provider.Settings;

import com.zalvidor.main.flutter.DartSide;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVibrator;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BellebexFlutterUtilPluginTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        DartSide.fresh();
    }

    @After
    public void tearDown() throws Exception {
        DartSide.reset();
    }

    @Test
    public void assetAndFixedAnswers() {
        assertTrue(((String) call(UTIL, "getPlatformVersion", null)).startsWith("Android "));
        assertTrue(((String) call(UTIL, "readConfigXml", null)).contains("<SubAgentID>0</SubAgentID>"));
        assertEquals("{}", ((String) call(UTIL, "readAppStoreConfig", null)).trim());
        assertEquals("wifi", call(UTIL, "checkNetworkStatus", null));
        assertEquals("02:00:00:00:00:12", call(UTIL, "getMacAddress", null));
        assertEquals(false, call(UTIL, "isEmulator", null));
        assertEquals("0::0", call(UTIL, "getLocation", null));
        // A method name the plugin does not handle is answered with "notImplemented".
        assertEquals("notImplemented", call(UTIL, "noSuchMethod", null));

        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "d00d");
        assertEquals("d00d", call(UTIL, "getUuidForDevice", null));
        // This particular Android id is answered with an empty string instead of being returned.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        assertEquals("", call(UTIL, "getUuidForDevice", null));

        assertEquals("/sdcard/a.jpg", call(UTIL, "convertUriToAbsolutePath", "/sdcard/a.jpg"));
        assertEquals("/x/y.png", call(UTIL, "convertUriToAbsolutePath", "file:///x/y.png"));
        assertNull(call(UTIL, "convertUriToAbsolutePath", "https://example.com/y.png"));
    }

    @Test
    public void installAppOpensTheInstallerOnlyForAFileThatIsThere() throws Exception {
        File apk = new File(app.getFilesDir(), "u.apk");
        // No file at that path yet, so the call returns false and no installer is started.
        assertEquals(false, call(UTIL, "installApp", apk.getPath()));
        assertTrue(apk.createNewFile());
        assertEquals(true, call(UTIL, "installApp", apk.getPath()));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The file is exposed through the app's content provider URI, and the read-permission flag
        // lets the installer open it.
        assertEquals("content://com.zalvidor.bellebex.provider/files/u.apk", install.getDataString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void vibrateChoosesAStrategyAndMissingArgumentsGetAnError() {
        ShadowVibrator vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
        vibrator.setHasAmplitudeControl(true);
        assertEquals(true, call(UTIL, "hasVibrator", null));

        Map<String, Object> args = new HashMap<>();
        args.put("duration", 300);
        args.put("pattern", Collections.emptyList());
        args.put("repeat", -1);
        args.put("intensities", Collections.emptyList());
        args.put("amplitude", 128);
        // With an empty pattern, vibrate uses duration alone: a 300 ms one-shot.
        assertNull(call(UTIL, "vibrate", args));
        assertEquals(300, vibrator.getMilliseconds());

        // A non-empty pattern replaces the one-shot and is passed through as the timings array.
        args.put("pattern", Arrays.asList(0, 200, 100));
        assertNull(call(UTIL, "vibrate", args));
        assertArrayEquals(new long[]{0, 200, 100}, vibrator.getPattern());

        // Adding intensities still leaves these timings as the recorded pattern.
        args.put("pattern", Arrays.asList(0, 50));
        args.put("intensities", Arrays.asList(0, 255));
        assertNull(call(UTIL, "vibrate", args));
        assertArrayEquals(new long[]{0, 50}, vibrator.getPattern());

        // Without "repeat" the call answers "error vibrate", and the recorded pattern stays {0,
        // 50}: the vibrator was not touched.
        args.remove("repeat");
        args.put("pattern", Arrays.asList(0, 70));
        assertEquals("error vibrate", call(UTIL, "vibrate", args));
        assertArrayEquals(new long[]{0, 50}, vibrator.getPattern());

        // With no vibrator, vibrate still returns null, but the requested {0, 70} pattern never
        // reaches the vibrator.
        vibrator.setHasVibrator(false);
        assertEquals(false, call(UTIL, "hasVibrator", null));
        args.put("repeat", -1);
        assertNull(call(UTIL, "vibrate", args));
        assertFalse(Arrays.equals(new long[]{0, 70}, vibrator.getPattern()));
    }
}
