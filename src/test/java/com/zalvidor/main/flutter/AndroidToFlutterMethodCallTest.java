/*
 * Calls the NATIVE channel's handlers as Dart would, through DartSide. Each reply is checked
 * together with its effect on the Robolectric device: started activities, broadcasts, secure
 * settings, logs and a static app id. setUp builds the fresh engine before the activity, so the
 * activity attaches its handlers to the engine this test's Application cached. tearDown clears
 * that cache again. The last test also runs a stub login server and cellular state for its
 * duration only.
 */
package com.zalvidor.main.flutter;

import static com.zalvidor.main.flutter.DartSide.NATIVE;
import static com.zalvidor.main.flutter.DartSide.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import cc.quicklogin.sdk.LoginHelper;

import com.bellebex.commonlib.utils.WechatUtil;
import com.zalvidor.main.activity.STMainActivity;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import stubs.device.StubDevice;
import stubs.server.LoginServer;

@RunWith(RobolectricTestRunner.class)
public class AndroidToFlutterMethodCallTest {
    private ActivityController<STMainActivity> controller;
    private Application app;

    @Before
    public void setUp() throws Exception {
        DartSide.fresh();
        app = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildActivity(STMainActivity.class).setup();
    }

    @After
    public void tearDown() throws Exception {
        controller.destroy();
        DartSide.reset();
    }

    /**
     * True when any captured message under tag equals msg exactly; a substring does not count.
     */
    private static boolean logged(String tag, String msg) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.equals(msg));
    }

    @Test
    public void qqFilesAndMediaFollowWhatIsOnTheDevice() throws Exception {
        // Before the package is installed, openQQ answers false. After installPackage, the same
        // call answers true and starts an activity whose data is the given URI.
        assertEquals(false, call(NATIVE, "openQQ", "mqqwpa://im/chat"));
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(app.getPackageManager()).installPackage(qq);
        assertEquals(true, call(NATIVE, "openQQ", "mqqwpa://im/chat"));
        assertEquals("mqqwpa://im/chat", shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals(true, call(NATIVE, "joinQQGroup", "k1"));
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().startsWith("mqqopensdkapi://bizAgent/qm/qr?"));

        // The reply is expected to be this activity's external files directory, and the APK used
        // below lives there.
        File dir = controller.get().getExternalFilesDir(null);
        assertEquals(dir.toString(), call(NATIVE, "getExternalStorageDirectory", null));
        File apk = new File(dir, "new.apk");
        // installApp and notifyMediaToScanFiles answer false while the file is absent. Creating
        // the empty file below turns both answers to true.
        assertEquals(false, call(NATIVE, "installApp", apk.getPath()));
        assertEquals(false, call(NATIVE, "notifyMediaToScanFiles", apk.getPath()));
        new FileOutputStream(apk).close();
        assertEquals(true, call(NATIVE, "installApp", apk.getPath()));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent carries a content URI under the app's FileProvider authority, typed
        // as a package archive.
        assertEquals("com.zalvidor.bellebex.provider", install.getData().getAuthority());
        assertEquals(true, call(NATIVE, "notifyMediaToScanFiles", apk.getPath()));
        // The scan request is expected as a broadcast with the scan action whose data path equals
        // the APK path.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i ->
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction()) && apk.getPath().equals(i.getData().getPath())));
    }

    @Test
    public void deviceAppDataAndWechatAnswers() {
        // ANDROID_ID is seeded so getUuidForDevice has a known value to return.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", call(NATIVE, "getUuidForDevice", null));
        assertEquals("", call(NATIVE, "getHumeChannel", null));
        // trim removes any whitespace around the empty JSON object before comparing.
        assertEquals("{}", ((String) call(NATIVE, "getSTJsonData", null)).trim());
        assertNull(call(NATIVE, "getGameLoginPwd", "secret")); // the native decrypter is the host's no-op here

        assertEquals(false, call(NATIVE, "wechatHasInstalled", null));
        assertEquals(false, call(NATIVE, "wechatLogin", null));
        // initWechat stores the id in WechatUtil.appId and replies with an empty string.
        // Installation status is unaffected, so the check below still answers false.
        assertEquals("", call(NATIVE, "initWechat", "wxMainId"));
        assertEquals("wxMainId", WechatUtil.appId);
        assertEquals(false, call(NATIVE, "wechatHasInstalled", null)); // WeChat is not on this device
    }

    @Test
    public void analyticsCallsReplyAndReachTheSdks() {
        // Each pair is a method name and its argument. Every call must reply with an empty string,
        // and the assertion message names the method that did not.
        for (String[] c : new String[][]{{"initUmeng", null}, {"umengLogin", "u1"}, {"umengRegister", "u2"},
                {"OpenInstallInit", null}, {"OpenInstallRegister", null}, {"OpenInstallReport", "ev"},
                {"setOpenInstallBindData", null}, {"initUmengOneKeyLogin", null}, {"umengOneKeyLogin", "{}"}}) {
            assertEquals(c[0], "", call(NATIVE, c[0], c[1]));
        }
        assertEquals("", call(NATIVE, "getOpenInstallChannel", null));
        // The log checks run after all the calls, so each one only shows that some call in the
        // loop produced that line.
        assertTrue(logged("umeng", "init umeng-app-key official"));
        assertTrue(logged("umeng", "onProfileSignIn u1"));
        assertTrue(logged("umeng", "onEvent reg {userId=u2}"));
        assertTrue(logged("openinstall", "init openinstall-key"));
        assertTrue(logged("openinstall", "reportRegister"));
        assertTrue(logged("openinstall", "reportEffectPoint ev 1"));
    }

    @Test
    public void bitLibOneKeyInitAndLoginGoThroughTheLoginSdk() throws Exception {
        Field helper = LoginHelper.class.getDeclaredField("instance"); // a new install: no helper yet
        helper.setAccessible(true);
        // Setting the static instance to null makes initBitLibOneKey build a new helper instead of
        // reusing one from an earlier test.
        helper.set(null, null);
        // The stub server and cellular state are stopped in finally, so a failed assertion does
        // not leave them in place for later tests.
        LoginServer.start();
        StubDevice.cellular(app, "46000");
        try {
            // await idles the main looper for up to 15000 ms, because these replies arrive after
            // the handler has returned.
            assertEquals(true, DartSide.await(NATIVE, "initBitLibOneKey", "demo-app-key", 15000));
            Map<?, ?> login = (Map<?, ?>) DartSide.await(NATIVE, "bitLibOneKeyLogin", null, 15000);
            // resultCode 0 and a non-empty accessCode make up the success case; the map's text
            // serves as the failure message.
            assertEquals(login.toString(), 0, login.get("resultCode"));
            assertTrue(login.toString(), !((String) login.get("accessCode")).isEmpty());
        } finally {
            StubDevice.off();
            LoginServer.stop();
        }
    }
}
