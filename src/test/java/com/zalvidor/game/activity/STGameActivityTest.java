/*
 * Tests STGameActivity's life cycle and services through Robolectric. The shared helpers are
 * startGame, logged, waitFor and answerPermission, and the other game tests use them too.
 * startGame wires YidunService's binder into bindService so the activity connects straight away.
 * The tests follow a heartbeat from YiDunInfoReceiver through the activity's timer to the log, and
 * check that onDestroy undoes receivers, EventBus, the binding and the timer. They also cover
 * battery broadcasts, pay results posted on EventBus, and the permission flow with its denial
 * dialog.
 */
package com.zalvidor.game.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.bellebex.commonlib.event.PayEvent;
import com.zalvidor.bellebex.PlatformSDK;
import com.zalvidor.game.services.YidunService;
import com.zalvidor.sdklib.yidun.YiDunInfoReceiver;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class STGameActivityTest {
    /**
     * Set by tests that start the game; tearDown destroys it unless the test has already done so
     * and set it to null.
     */
    private ActivityController<STGameActivity> controller;

    /**
     * Starts the game screen as STMainActivity.jumpToGame does, with YidunService bound as Android would;
     * soPath names a loadable library (the game's own .so is not part of this project).
     */
    public static ActivityController<STGameActivity> startGame(boolean emulator) {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);
        // Maps YidunService's component to a binder from a service created here, so the activity's
        // bindService call connects without a real service start.
        shadowApp.setComponentNameAndServiceForBindService(new ComponentName(app, YidunService.class),
                Robolectric.buildService(YidunService.class).create().get().onBind(new Intent()));
        // Makes onServiceConnected run inside bindService, so the service reference is set before
        // setup returns.
        shadowApp.setBindServiceCallsOnServiceConnectedDirectly(true);
        // soPath points at a shared library shipped with the running JDK so that loading it
        // succeeds. The other jsonData fields become the values PlatformSDK reports.
        Intent intent = new Intent(app, STGameActivity.class)
                .putExtra("jsonData", "{\"soPath\":\"" + new File(System.getProperty("java.home"), "lib/libsyslookup.so")
                        + "\",\"wxAppId\":\"wx123\",\"agentId\":\"7\",\"userInfo\":\"acc-1\",\"stPoint\":\"42\"}")
                .putExtra("isEmulator", emulator);
        return Robolectric.buildActivity(STGameActivity.class, intent).setup();
    }

    public static boolean logged(String tag, String part) {
        // Matches a substring of any message logged under the tag since the log was last cleared.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(part));
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Waits up to about 5 seconds; the final assert fails the test if the condition never
        // became true.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Delivers the user's answer the way Android does. */
    static void answerPermission(STGameActivity activity, String permission, int result) {
        // The permission names and results travel as intent extras, the form the platform uses to
        // deliver a requestPermissions answer.
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{permission})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result});
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", 1, Activity.RESULT_OK, data);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void startsBindsYidunAndHandsHeartbeatToGame_thenUndoesOnDestroy() throws Exception {
        shadowOf(Looper.getMainLooper()).idle(); // Yidun's first heartbeat after the app registered its receiver
        assertNotNull(YiDunInfoReceiver.receiverInfo);
        // Cleared so the first timer beat consumes the heartbeat instead of skipping it.
        PlatformSDK.dropHTPData = false;
        controller = startGame(true);
        STGameActivity activity = controller.get();
        Application app = RuntimeEnvironment.getApplication();

        // The screen is kept on as soon as the activity is set up; the hidden navigation bar is
        // only checked after a focus change.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        activity.onWindowFocusChanged(true);
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
        assertEquals("acc-1", PlatformSDK.getAccountInfo());
        assertEquals("42", PlatformSDK.getStPoint());
        assertTrue(PlatformSDK.isEmulator());
        // The WeChat pay receiver is registered with RECEIVER_NOT_EXPORTED.
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent("com.zalvidor.bellebex.wechat.pay")));
        ShadowApplication.Wrapper wechat = shadowOf(app).getRegisteredReceivers().stream()
                .filter(w -> w.intentFilter.hasAction("com.zalvidor.bellebex.wechat.pay")).findFirst().get();
        assertEquals(Context.RECEIVER_NOT_EXPORTED, wechat.flags & Context.RECEIVER_NOT_EXPORTED);   // no other app reaches it
        assertTrue(EventBus.getDefault().isRegistered(activity));
        // Non-null straight after setup because the binding was delivered inside bindService.
        assertNotNull(activity.iYiDunService);

        // the timer's first beat takes the heartbeat from the service and queues it on the GL view
        waitFor(() -> YiDunInfoReceiver.receiverInfo == null);
        // The log line includes the heartbeat text, which shows the beat really read the service's
        // data.
        waitFor(() -> logged("bellebex", "iYiDunService get data:{\"heart\":\"htp-heartbeat-"));
        shadowOf(Looper.getMainLooper()).idle(); // runs onHTPHeartBeat on the game's queue

        // After destroy, the pay and battery receivers, the EventBus subscription and the service
        // binding must all be gone; a leftover would keep the destroyed activity reachable.
        controller.pause().stop().destroy();
        controller = null;
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent("com.zalvidor.bellebex.wechat.pay")));
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)));
        assertFalse(EventBus.getDefault().isRegistered(activity));
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        Field timer = STGameActivity.class.getDeclaredField("bangleTimer");
        timer.setAccessible(true);
        // Timer.schedule throws IllegalStateException once the timer has been cancelled, which is
        // how the cancel is detected from outside.
        assertThrows(IllegalStateException.class, () -> ((Timer) timer.get(activity)).schedule(new TimerTask() {
            public void run() {
            }
        }, 0));   // the heartbeat timer was cancelled
    }

    @Test
    public void batteryReceiverSetsLevelAndChargingState() {
        controller = startGame(true);
        Application app = RuntimeEnvironment.getApplication();
        // Each row is level, status and expected charging (1 = true): CHARGING and FULL count as
        // charging, DISCHARGING and NOT_CHARGING do not.
        int[][] cases = {
                {57, BatteryManager.BATTERY_STATUS_CHARGING, 1},
                {100, BatteryManager.BATTERY_STATUS_FULL, 1},
                {99, BatteryManager.BATTERY_STATUS_DISCHARGING, 0},
                {98, BatteryManager.BATTERY_STATUS_NOT_CHARGING, 0},
        };
        for (int[] c : cases) {
            app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", c[0]).putExtra("status", c[1]));
            // Delivers the broadcast to the activity's receiver before the values are read back.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(c[0], PlatformSDK.getBatteryLevel());
            assertEquals(c[2] == 1, PlatformSDK.batteryIsCharging());
        }
    }

    @Test
    public void dropHTPDataSkipsOneBeatAndKeepsTheHeartbeat() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        String beat = YiDunInfoReceiver.receiverInfo;
        assertNotNull(beat);
        // With the flag set, the first beat clears it and skips reading, so the heartbeat stays in
        // YiDunInfoReceiver.
        PlatformSDK.dropHTPData = true;
        controller = startGame(true);
        waitFor(() -> !PlatformSDK.dropHTPData);
        // Gives any later read time to happen, so the unchanged heartbeat and the missing log line
        // are real results and not timing luck.
        Thread.sleep(200);
        assertEquals(beat, YiDunInfoReceiver.receiverInfo); // left for the next beat
        assertFalse(logged("bellebex", "iYiDunService get data:"));
    }

    @Test
    public void payResultReportsFinishPayOnlyOnSuccess() {
        controller = startGame(true);
        // A successful PayEvent on channel 2 is reported to umeng with payPlatformType 9 and to
        // openinstall as an effect point.
        EventBus.getDefault().post(new PayEvent(2, true, "wx ok"));
        assertTrue(logged("bellebex", "wechat pay success and report to umeng finish pay"));
        assertTrue(logged("umeng", "onEvent finishPay {payPlatformType=9}"));
        assertTrue(logged("openinstall", "reportEffectPoint finishPay"));

        ShadowLog.clear();
        // A failed payment is logged with its message but sends no finishPay report.
        EventBus.getDefault().post(new PayEvent(1, false, "alipay failure"));
        assertTrue(logged("bellebex", "payMessage='alipay failure'"));
        assertFalse(logged("umeng", "finishPay"));
    }

    @Test
    public void permissionFlowWithHandlerAndDialogOnDenial() {
        controller = startGame(true);
        STGameActivity activity = controller.get();
        List<Boolean> results = new ArrayList<>();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // A permission already granted is answered true at once, without a system request.
        activity.requestPermission(Manifest.permission.RECORD_AUDIO, results::add, true, "tip");
        assertEquals(List.of(true), results);
        assertNull(shadowOf(activity).getLastRequestedPermission());

        String storage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        activity.requestPermission(storage, results::add, true, "need storage");
        assertEquals(storage, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // A denial with the dialog option shows an AlertDialog carrying the caller's message, and
        // the handler is not called yet.
        answerPermission(activity, storage, PackageManager.PERMISSION_DENIED);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("need storage", shadowOf(dialog).getMessage().toString());
        Object firstRequest = shadowOf(activity).getLastRequestedPermission();
        // The negative button asks again: a new request is made and the handler still has only its
        // first answer.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // asks again
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(firstRequest, shadowOf(activity).getLastRequestedPermission());
        assertEquals(1, results.size());

        // The dialog cannot be cancelled, so a denial can only be answered through its buttons.
        assertFalse(shadowOf(dialog).isCancelable());

        answerPermission(activity, storage, PackageManager.PERMISSION_GRANTED);
        assertEquals(List.of(true, true), results);

        // without the dialog a denial is the handler's answer
        activity.requestPermission(Manifest.permission.CAMERA, results::add, false, "tip");
        answerPermission(activity, Manifest.permission.CAMERA, PackageManager.PERMISSION_DENIED);
        assertEquals(List.of(true, true, false), results);
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }
}
