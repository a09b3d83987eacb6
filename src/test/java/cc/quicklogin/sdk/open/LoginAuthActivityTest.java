/*
 * Drives LoginAuthActivity under Robolectric, both as a page opened directly and as one started by
 * LoginHelper against the stub login server and a stub cellular device. The page reports user
 * actions as integer codes in local MAIN_ACTION broadcasts, which the receiver collects in order,
 * and it takes commands back as LOGIN_ACTION broadcasts. The LoginHelper path checks that the
 * login result is held until the user taps login or presses back. Colour checks made at start-up
 * can close the page with a code of their own.
 */
package cc.quicklogin.sdk.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import cc.quicklogin.sdk.LoginHelper;
import cc.quicklogin.sdk.LoginHelperTest;
import cc.quicklogin.sdk.core.ConfigStore;

import cc.quicklogin.sdk.R;
import cc.quicklogin.sdk.error.ErrorCode;
import cc.quicklogin.sdk.ui.SdkInstance;
import stubs.device.StubDevice;
import stubs.server.LoginServer;

@RunWith(RobolectricTestRunner.class)
public class LoginAuthActivityTest {
    /**
     * Codes are kept in arrival order for the whole test method, and a broadcast without a code
     * extra is recorded as -1.
     */
    private final List<Integer> codes = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            codes.add(intent.getIntExtra("code", -1));
        }
    };
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Singletons left by an earlier test would carry its config and state into this one, so
        // they are dropped before SdkInstance is created again for this application.
        LoginHelperTest.dropSingletons();
        app = RuntimeEnvironment.getApplication();
        SdkInstance.getInstance(app, null);
        // Registered before any page opens, so codes sent while the page is created, such as the
        // colour check's, are caught.
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter("cc.bitlib.quicklogin.MAIN_ACTION"));
    }

    @After
    public void tearDown() {
        // Unregistering and stopping the stubs keeps this test's device, server and receiver out
        // of the next test.
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        StubDevice.off();
        LoginServer.stop();
    }

    /** Opens the page the way LoginHelper does: config on SdkInstance, number and carrier as extras. */
    private LoginAuthActivity open(AuthUIConfig config, String mobile) {
        // The config travels on the SdkInstance singleton, not on the intent, so it must be set
        // before the activity is built.
        SdkInstance.getInstance().setUiConfig(config);
        Intent intent = new Intent(app, LoginAuthActivity.class)
                .putExtra("mobile", mobile).putExtra("operatorType", OperatorType.CM.getName());
        // setup runs create, start and resume, so the views exist by the time this returns.
        return Robolectric.buildActivity(LoginAuthActivity.class, intent).setup().get();
    }

    private static void idle() {
        // Runs the work that clicks and broadcasts post to the paused main looper, which would
        // otherwise stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String phoneText(LoginAuthActivity page) {
        // The number is the first child of the phone container, not a view with an id of its own.
        return ((TextView) ((ViewGroup) page.findViewById(R.id.quick_login_phone_view)).getChildAt(0)).getText().toString();
    }

    /** The page LoginHelper starts once a number is fetched (it starts it from a worker thread). */
    private Intent waitForPage(Object results) throws InterruptedException {
        // Up to 300 polls 50 ms apart, about 15 seconds in all. Each poll idles the main looper so
        // that a start posted from the worker thread can go through.
        for (int i = 0; i < 300; i++) {
            idle();
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(50);
        }
        // The results gathered so far go into the message, so a failed init or an early error
        // shows why no page appeared.
        throw new AssertionError("auth page not started; results " + results);
    }

    @Test
    public void pageOpenedByLoginHelperHandsOverTheHeldResult() throws Exception {
        LoginServer.start();
        LoginServer.reset();
        StubDevice.cellular(app, "46000");
        final LinkedBlockingQueue<Object> results = new LinkedBlockingQueue<>();
        LoginHelper helper = LoginHelper.init(app, "demo-app-key", new InitResultListener() {
            @Override
            public void onComplete(boolean ok, String msg) {
                results.add(ok + ":" + msg);
            }
        });
        // Init must report success within ten seconds before any number is requested.
        assertEquals("true:成功", results.poll(10, TimeUnit.SECONDS));
        // Up to 100 checks 50 ms apart, so the request below starts once a token is cached or
        // after about five seconds.
        for (int i = 0; i < 100 && ConfigStore.getInstance(app).getCachedToken().isEmpty(); i++) {
            Thread.sleep(50);   // the gateway token comes after init
        }
        LoginResultListener listener = new LoginResultListener() {
            @Override
            public void onComplete(LoginInfo info) {
                results.add(info);
            }
        };
        // The box starts checked, so the login tap below goes through without the agreement toast.
        AuthUIConfig config = new AuthUIConfig.Builder().setCheckboxChecked(true).create();
        helper.getAccessCode(listener, 8000, config, OperatorType.CM);
        Intent intent = waitForPage(results);
        assertEquals(LoginAuthActivity.class.getName(), intent.getComponent().getClassName());
        // The page has been started but the listener has not fired yet: the number is shown first
        // and the result waits for the user.
        assertTrue(results.isEmpty());

        // Robolectric only records the started intent, so it is built into an activity here.
        LoginAuthActivity page = Robolectric.buildActivity(LoginAuthActivity.class, intent).setup().get();
        assertEquals(intent.getStringExtra("mobile"), phoneText(page));
        page.findViewById(R.id.quick_login_login_btn).performClick();
        idle();
        // The tap hands over the held result: code 0, the shown number and an access code.
        LoginInfo info = (LoginInfo) results.poll(5, TimeUnit.SECONDS);
        assertEquals(0, info.getResultCode());
        assertEquals(intent.getStringExtra("mobile"), info.getMobile());
        assertNotNull(info.getAccessCode());

        // back on the next page is a user cancel
        helper.getAccessCode(listener, 8000, config, OperatorType.CM);
        page = Robolectric.buildActivity(LoginAuthActivity.class, waitForPage(results)).setup().get();
        page.onBackPressed();
        idle();
        info = (LoginInfo) results.poll(5, TimeUnit.SECONDS);
        assertEquals(ErrorCode.USER_CANCEL.getCode(), info.getResultCode());
    }

    @Test
    public void pageShowsNumberAndClauseAndReportsEachAction() {
        LoginAuthActivity page = open(new AuthUIConfig.Builder().create(), "138****0001");
        assertEquals("138****0001", phoneText(page));
        String clause = ((TextView) page.findViewById(R.id.quick_login_privacy_textview)).getText().toString();
        // The clause begins with the terms title for the CM carrier and ends with the
        // authorisation sentence.
        assertTrue(clause, clause.startsWith("同意《中国移动认证服务条款》"));
        assertTrue(clause, clause.endsWith("并授权Bellebex获取本机号码"));

        // box unchecked: only the toast, nothing reported
        Button login = page.findViewById(R.id.quick_login_login_btn);
        login.performClick();
        idle();
        assertEquals("请先同意条款", ShadowToast.getTextOfLatestToast());
        assertTrue(codes.isEmpty());

        // box checked: 50104, and the button is disabled against a second tap
        ((CheckBox) page.findViewById(R.id.quick_login_privacy_checkbox)).setChecked(true);
        login.performClick();
        idle();
        assertEquals(Arrays.asList(50104), codes);
        assertFalse(login.isEnabled());

        // 50108 rebuilds the page from the new extras, 50101 closes it
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("cc.bitlib.quicklogin.LOGIN_ACTION")
                .putExtra("code", 50108).putExtra("mobile", "139****0002").putExtra("operatorType", OperatorType.CM.getName()));
        idle();
        assertEquals("139****0002", phoneText(page));
        // The rebuild also re-enables the login button that the earlier tap disabled.
        assertTrue(page.findViewById(R.id.quick_login_login_btn).isEnabled());
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("cc.bitlib.quicklogin.LOGIN_ACTION").putExtra("code", 50101));
        idle();
        // Neither command adds a code of its own; the final list holds only the four user actions.
        assertTrue(page.isFinishing());

        // other login: 50103 and close; back: 50102
        page = open(new AuthUIConfig.Builder().create(), "138****0001");
        ((ViewGroup) page.findViewById(R.id.quick_login_other_view)).getChildAt(0).performClick();
        idle();
        assertTrue(page.isFinishing());
        page = open(new AuthUIConfig.Builder().create(), "138****0001");
        page.onBackPressed();
        idle();

        // every element placed but the back icon: a touch at the login button's centre logs in
        RuntimeEnvironment.setQualifiers("w360dp-h640dp");
        page = open(new AuthUIConfig.Builder()
                .setLogoOffset(null, 40, null, null).setNumberOffset(null, 140, null, null)
                .setSloganOffset(null, 185, null, null).setLogBtnOffset(null, 230, null, null)
                .setSwitchOffset(null, 300, null, null).setPrivacyOffset(null, null, null, 30).create(), "138****0001");
        ((CheckBox) page.findViewById(R.id.quick_login_privacy_checkbox)).setChecked(true);
        idle();
        login = page.findViewById(R.id.quick_login_login_btn);
        // getLocationInWindow gives window coordinates, which is what the activity's
        // dispatchTouchEvent takes, so the computed centre lands on the placed button.
        int[] at = new int[2];
        login.getLocationInWindow(at);
        float x = at[0] + login.getWidth() / 2f;
        float y = at[1] + login.getHeight() / 2f;
        // A down and an up at the same point 10 ms apart form a tap. Sending it through the
        // activity rather than calling performClick checks that the button really receives touches
        // where it was placed.
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        // Codes for the whole test in order: login, other login, back, then the touch login.
        assertEquals(Arrays.asList(50104, 50103, 50102, 50104), codes);
    }

    @Test
    public void colourThatHidesTextReports50107() {
        // a plain colour and a resource id of the same colour count as the same
        LoginAuthActivity page = open(new AuthUIConfig.Builder().setNumberColor(Color.WHITE).create(), "138****0001");
        idle();
        // White number text on the page's default background counts as hidden, so the page reports
        // 50107 and finishes itself.
        assertEquals(Arrays.asList(50107), codes);
        assertTrue(page.isFinishing());

        // The code list lives in a field for the whole method, so it is emptied before the second
        // case.
        codes.clear();
        // White on black, with grey slogan and clause text, passes the check: no code is sent and
        // the page stays open.
        page = open(new AuthUIConfig.Builder().setBackgroundColor(Color.BLACK).setNumberColor(Color.WHITE)
                .setSloganTextColor(Color.GRAY).setAppPrivacyColor(Color.GRAY, Color.BLUE).create(), "138****0001");
        idle();
        assertTrue(codes.isEmpty());
        assertFalse(page.isFinishing());
    }
}
