/*
 * Tests the static PlatformSDK entry points that the game calls. Each test runs against an
 * STGameActivity started by STGameActivityTest.startGame, without the emulator flag, and the
 * activity is torn down afterwards. Results are read from recorded delegate calls, the shadow log,
 * started activities and requested permissions. The account info and point values checked here
 * come from the jsonData that startGame passes in.
 */
package com.zalvidor.bellebex;

import static com.zalvidor.game.activity.STGameActivityTest.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import com.zalvidor.game.activity.STGameActivity;
import com.zalvidor.game.activity.STGameActivityTest;
import com.zalvidor.sdklib.wechat.WechatDelegate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlatformSDKTest {
    private ActivityController<STGameActivity> controller;
    private STGameActivity activity;

    @Before
    public void startGame() {
        controller = STGameActivityTest.startGame(false);
        activity = controller.get();
    }

    @After
    public void stopGame() {
        controller.pause().stop().destroy();
    }

    @Test
    public void payIsRoutedByPlatform() throws Exception {
        List<String> calls = new ArrayList<>();
        // The static delegate is replaced by a recorder, so pay's routing shows up as strings in
        // calls.
        PlatformSDK.wechatDelegate = new WechatDelegate() {
            @Override
            public void wftPay(String encodeReq, Activity a) {
                calls.add("wft " + encodeReq);
            }

            @Override
            public void nowWapPay(String encodeReq, Activity a) {
                calls.add("now " + encodeReq);
            }
        };
        PlatformSDK.pay(1, "a");
        PlatformSDK.pay(3, "b");
        PlatformSDK.pay(4, "c");
        // Platform 1 goes to wftPay and 4 to nowWapPay; platform 3 reaches neither method.
        assertEquals(List.of("wft a", "now c"), calls);

        PlatformSDK.pay(2, "order%3D1"); // Alipay answers unpaid; the game hears the result
        // Polls for up to about 5 seconds (100 × 50 ms), idling the main looper each time, because
        // the payment result is delivered from outside the test thread.
        for (int i = 0; i < 100 && !logged("bellebex", "payMessage='alipay failure'"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // pay logs the order string exactly as given, still URL-encoded.
        assertTrue(logged("bellebex", "java pay = order%3D1"));
        assertTrue(logged("bellebex", "PayEvent{payChannel=1, payResult=false, payMessage='alipay failure'}"));
    }

    @Test
    public void gameQueriesAndReports() {
        assertEquals("acc-1", PlatformSDK.getAccountInfo());
        assertEquals("42", PlatformSDK.getStPoint());
        // False because startGame was called with emulator set to false.
        assertFalse(PlatformSDK.isEmulator());
        assertEquals("com.zalvidor.bellebex", PlatformSDK.getAppPackageName());
        // The device data is JSON text whose "sdk" field carries the SDK level of this run.
        assertTrue(PlatformSDK.getDeviceData().contains("\"sdk\":\"35\""));
        PlatformSDK.setPasteboardText("copied");
        assertEquals("copied", PlatformSDK.getClipboardText());
        // Joining the group returns true and starts an activity whose data URI begins with the
        // asserted scheme and path.
        assertTrue(PlatformSDK.joinQQGroup("k1"));
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("mqqopensdkapi://bizAgent/qm/qr?"));

        // Cleared first so the assertion below proves that setYidunRoleInfo sets the flag again.
        PlatformSDK.dropHTPData = false;
        PlatformSDK.setYidunRoleInfo("r9", "n", "a", "s", "{}");
        assertTrue(PlatformSDK.dropHTPData);
        assertTrue(logged("bellebex", "YidunService roleId:r9"));
        PlatformSDK.umengStartPay("s1", "gems", "p1", "o1");
        assertTrue(logged("umeng", "onEvent startPay"));
        PlatformSDK.umengCreateRole("u7");
        assertTrue(logged("umeng", "onEvent createRole {userId=u7}"));
    }

    @Test
    public void requestPermissionByIndexWithinBounds() {
        // Indexes -1 and 2 are out of range and request nothing; index 1 requests
        // WRITE_EXTERNAL_STORAGE.
        PlatformSDK.requestPermission(-1);
        PlatformSDK.requestPermission(2);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        PlatformSDK.requestPermission(1);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }
}
