/*
 * Robolectric tests that run LoginHelper end to end: init with an app key, then getAccessCode on a
 * simulated cellular SIM, checked against what LoginServer issued, counted and received. Each test
 * begins as a new install by clearing the SDK's self-typed static fields and its two preference
 * files; tests that call setUp again partway through restart from that state. Init outcomes and
 * results arrive on SDK threads, so they are collected in blocking queues and read with timeouts.
 */
package cc.quicklogin.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cc.quicklogin.common.http.HttpClient;
import cc.quicklogin.common.http.NetworkRequester;
import cc.quicklogin.common.http.RequestDispatcher;
import cc.quicklogin.common.util.DeviceInfo;
import cc.quicklogin.common.util.LoginPrefs;
import cc.quicklogin.sdk.core.ConfigStore;
import cc.quicklogin.sdk.open.AuthUIConfig;
import cc.quicklogin.sdk.open.LoginAuthActivity;
import cc.quicklogin.sdk.open.LoginInfo;
import cc.quicklogin.sdk.open.OperatorType;
import cc.quicklogin.sdk.operator.CmPreFetcher;
import cc.quicklogin.sdk.prefetch.TelecomPreFetcher;
import cc.quicklogin.sdk.ui.SdkInstance;
import stubs.device.StubDevice;
import stubs.server.LoginServer;

/** LoginHelper as the app calls it, against the stand-in gateway and carriers on a stand-in SIM. */
@RunWith(RobolectricTestRunner.class)
public class LoginHelperTest {
    /**
     * Path of the precheck request that the tests count and refuse.
     */
    private static final String PRECHECK = "/openapi/netauth/precheck/u3";
    private Application app;
    /**
     * Each init callback is stored as ok:msg, for example true:成功.
     */
    private final BlockingQueue<String> inits = new LinkedBlockingQueue<>();
    private final BlockingQueue<LoginInfo> results = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        LoginServer.start();
        LoginServer.reset();
        app = RuntimeEnvironment.getApplication();
        dropSingletons();
        // commit writes synchronously, so the cleared prefs are in place before any init reads
        // them.
        for (String prefs : new String[]{"quick_login_sdk", "quick_login_common"}) {
            app.getSharedPreferences(prefs, Context.MODE_PRIVATE).edit().clear().commit();
        }
    }

    /** The SDK keeps its state in singletons: each test starts from a new install. */
    public static void dropSingletons() throws Exception {
        for (Class<?> c : new Class<?>[]{LoginHelper.class, ConfigStore.class, LoginPrefs.class, HttpClient.class,
                NetworkRequester.class, RequestDispatcher.class, DeviceInfo.class, SdkInstance.class,
                TelecomPreFetcher.class, CmPreFetcher.class, LocalBroadcastManager.class}) {
            for (Field f : c.getDeclaredFields()) {
                // Only static, non-final fields typed exactly as the class itself are nulled,
                // which is where a singleton keeps its own instance; a field typed as a subclass
                // or interface is not matched.
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    @After
    public void tearDown() {
        StubDevice.off();
        LoginServer.stop();
    }

    private LoginHelper init(String key) {
        // Each init pushes one entry into inits, and the tests poll it to see both success and
        // failure.
        return LoginHelper.init(app, key, (ok, msg) -> inits.add(ok + ":" + msg));
    }

    /** A device with a SIM of {@code mccMnc} and the SDK initialised. */
    private LoginHelper ready(String mccMnc) throws Exception {
        // The MCC+MNC picks the carrier route; in these tests 46000 gives CM, 46001 gives CU and
        // 46011 gives CT.
        StubDevice.cellular(app, mccMnc);
        LoginHelper helper = init("demo-app-key");
        // Fails the test if init has not reported success within ten seconds, since poll then
        // returns null.
        assertEquals("true:成功", inits.poll(10, TimeUnit.SECONDS));
        return helper;
    }

    private LoginInfo next() throws Exception {
        LoginInfo info = results.poll(15, TimeUnit.SECONDS);
        assertNotNull("no result", info);
        return info;
    }

    /** The carrier token behind a trace id (base-36 number digits, then the token), or null. */
    private static String[] carrierToken(LoginInfo info, String prefix) {
        // The prefix is part of the token: the substring from its first occurrence to the end is
        // sent to the server, and element [0] of the answer is the carrier code the tests compare.
        int at = info.getTraceId().indexOf(prefix);
        return at < 0 ? null : LoginServer.issuedTo(info.getTraceId().substring(at));
    }

    /** The auth page the SDK started from its own thread, once it has. */
    private Intent startedPage() throws Exception {
        Intent page = null;
        // Polls every 50 ms, up to 200 times (about ten seconds), because the page is started
        // asynchronously.
        for (int i = 0; i < 200 && page == null; i++) {
            Thread.sleep(50);
            page = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("no page", page);
        return page;
    }

    private void broadcast(String action, int code) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(action).putExtra("code", code));
        // LocalBroadcastManager delivers through the main looper, so idling the looper runs the
        // receivers before this method returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initAppliesConfig_chinaMobileNumberIsReported() throws Exception {
        // This test therefore also covers parsing of indented JSON.
        LoginServer.indent(true);   // every reply over several lines
        LoginHelper helper = ready("46000");
        ConfigStore store = ConfigStore.getInstance(app);
        assertTrue(store.isConfigInit());
        assertFalse(LoginPrefs.getInstance(app).getAuth().isEmpty());
        // The cached token may arrive after init reports success, so it is polled for up to five
        // seconds.
        for (int i = 0; i < 100 && store.getCachedToken().isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertNotNull(LoginServer.issuedTo(store.getCachedToken()));   // the gateway token, kept

        helper.getAccessCode(results::add, 5000);
        LoginInfo info = next();
        assertEquals(info.getMsg(), 0, info.getResultCode());
        assertEquals("CM", info.getOperatorType());
        // The number comes back masked, keeping the first three and the last four digits.
        assertEquals("138****6000", info.getMobile());
        assertEquals("CM", LoginServer.issuedTo(info.getAccessCode())[0]);
        assertEquals("CM", carrierToken(info, "CM")[0]);
        // This route gives a four-character auth code; the CT route below gives six.
        assertEquals(4, info.getAuthCode().length());
        // The usage report is sent in the background, so the test waits up to five seconds for the
        // first one.
        for (int i = 0; i < 100 && LoginServer.reports().isEmpty(); i++) {
            Thread.sleep(50);
        }
        JSONObject report = LoginServer.reports().get(0);
        // The report ties the delivered access code and trace id to the app key.
        assertEquals(info.getAccessCode(), report.getString("token"));
        assertEquals(info.getTraceId(), report.getString("trace_id"));
        assertEquals("demo-app-key", report.getString("key"));
    }

    @Test
    public void initFailuresReachTheListener() throws Exception {
        StubDevice.cellular(app);
        init("");
        // An empty key fails init at once with a fixed message.
        assertEquals("false:appKey不能为空", inits.poll(10, TimeUnit.SECONDS));
        assertNull(inits.poll(3, TimeUnit.SECONDS));  // told once, whatever the gateway answers
        // Even with the empty key, the config request reaches the server exactly once.
        assertEquals(1, LoginServer.hits(LoginServer.CONFIG_PATH));
        // Restart as a new install for the refused-config case.
        setUp();
        LoginServer.refuse(LoginServer.CONFIG_PATH, true);
        init("demo-app-key");
        assertTrue(inits.poll(10, TimeUnit.SECONDS).startsWith("false:"));
        // A refused config leaves ConfigStore uninitialised.
        assertFalse(ConfigStore.getInstance(app).isConfigInit());
    }

    @Test
    public void accessCodeWaitsForTheConfig_failsWithoutIt() throws Exception {
        StubDevice.cellular(app);
        // The one-second config delay means getAccessCode is called before the config is stored.
        LoginServer.delay(LoginServer.CONFIG_PATH, 1000);
        init("demo-app-key").getAccessCode(results::add, 5000);   // right after init: waits, then routes
        assertEquals(0, next().getResultCode());

        setUp();
        StubDevice.cellular(app);
        LoginServer.refuse(LoginServer.CONFIG_PATH, true);
        init("demo-app-key").getAccessCode(results::add, 5000);
        // 50100 is the code for an access code requested without a config.
        assertEquals(50100, next().getResultCode());
        assertNull(results.poll(3, TimeUnit.SECONDS));   // and no carrier is asked
    }

    @Test
    public void configIsFetchedAgainOnlyWhenExpiredOrForced() throws Exception {
        ready("46000");
        // Clearing only LoginHelper's instance re-runs init while ConfigStore and prefs keep the
        // stored config.
        Field instance = LoginHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        init("demo-app-key");
        assertEquals("true:成功", inits.poll(10, TimeUnit.SECONDS));
        // Still one hit, because the stored config is reused.
        assertEquals(1, LoginServer.hits(LoginServer.CONFIG_PATH));

        // Forcing an update makes the next init fetch again, and that fetch returns a config whose
        // exp is 0.
        ConfigStore.getInstance(app).setForceUpdateConfigInfo(true);
        LoginServer.configure("exp", 0);
        instance.set(null, null);
        init("demo-app-key");
        assertEquals("true:成功", inits.poll(10, TimeUnit.SECONDS));
        assertEquals(2, LoginServer.hits(LoginServer.CONFIG_PATH));

        // The short sleep lets the clock move past the stored config's expiry, so the third init
        // fetches again without the force flag being set anew.
        Thread.sleep(5);
        instance.set(null, null);
        init("demo-app-key");
        assertEquals("true:成功", inits.poll(10, TimeUnit.SECONDS));
        assertEquals(3, LoginServer.hits(LoginServer.CONFIG_PATH));
    }

    @Test
    public void deviceChecksAndTimeoutRule() throws Exception {
        LoginHelper helper = ready("46000");
        // The checks below build up without resets, so their codes show the order. Data off gives
        // 10006; adding an absent SIM gives 10004; adding no active network gives 10005. So the
        // network is checked before the SIM, and the SIM before data.
        shadowOf(app.getSystemService(TelephonyManager.class)).setDataEnabled(false);
        helper.getAccessCode(results::add, 5000);
        assertEquals(10006, next().getResultCode());
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        helper.getAccessCode(results::add, 5000);
        assertEquals(10004, next().getResultCode());
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        helper.getAccessCode(results::add, 5000);
        assertEquals(10005, next().getResultCode());

        StubDevice.cellular(app, "46000");
        LoginServer.delay("/uaid/v2/auth/precheck/cm/access", 1500);
        // 600 ms is shorter than the 1500 ms delay on the access call, so the timeout wins with
        // 10017.
        helper.getAccessCode(results::add, 600);   // kept: the gateway answers too late
        assertEquals(10017, next().getResultCode());
        helper.getAccessCode(results::add, 400);   // below 500: 5000 ms
        // With 5000 ms used instead, the 1500 ms delay fits and the call succeeds.
        assertEquals(0, next().getResultCode());

        // an app built for Android 5 holds its permissions from the install
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.targetSdkVersion = 22;
        // With target SDK 22 set on the package record, the request still succeeds.
        helper.getAccessCode(results::add, 5000);
        assertEquals(0, next().getResultCode());
    }

    @Test
    public void chinaUnicomNumberFromPrecheck_andItsFailure() throws Exception {
        LoginHelper helper = ready("46001");
        helper.getAccessCode(results::add, 5000);
        LoginInfo info = next();
        assertEquals(info.getMsg(), 0, info.getResultCode());
        assertEquals("CU", info.getOperatorType());
        assertEquals("186****6001", info.getMobile());
        assertEquals("CU", LoginServer.issuedTo(info.getAccessCode())[0]);
        assertTrue(info.getTraceId().endsWith("F"));  // no carrier token for Unicom

        LoginServer.refuse(PRECHECK, true);   // thrown inside the request: through the executor's handler
        helper.getAccessCode(results::add, 5000);
        // A failing precheck surfaces as 10017, the same code as a timeout.
        assertEquals(10017, next().getResultCode());
    }

    @Test
    public void chinaTelecomNumber_bySdkAndByPrecheck() throws Exception {
        LoginHelper helper = ready("46011");   // telecom mode "3": the Telecom SDK, then id6.me
        helper.getAccessCode(results::add, 5000);
        LoginInfo info = next();
        assertEquals(info.getMsg(), 0, info.getResultCode());
        assertEquals("CT", info.getOperatorType());
        String code = info.getAccessCode();
        // The last character of the access code is the route mode (3 here, 2 below), and the rest
        // is what the server issued to CT.
        assertTrue(code.endsWith("3"));
        assertEquals("CT", LoginServer.issuedTo(code.substring(0, code.length() - 1))[0]);
        assertEquals(6, info.getAuthCode().length());
        // The preauth call ran exactly once on this route.
        assertEquals(1, LoginServer.hits("/auth/preauth.do"));

        // Restart as a new install so that the next config is fetched with the changed carrier
        // modes.
        setUp();
        LoginServer.configure("sconfig", "{\"cm\":\"2\",\"ct\":\"2\"}");   // mode "2": Unicom's precheck
        helper = ready("46011");
        helper.getAccessCode(results::add, 5000);
        info = next();
        assertEquals(info.getMsg(), 0, info.getResultCode());
        assertTrue(info.getAccessCode().endsWith("2"));
        assertEquals("189****6011", info.getMobile());
        assertEquals("CT", carrierToken(info, "CT")[0]);   // id6.me's reply decrypted
    }

    @Test
    public void routeModesAndCarrierFailures() throws Exception {
        LoginServer.configure("onType", "1");   // every carrier path at once
        LoginHelper helper = ready("46000");
        helper.getAccessCode(results::add, 5000);
        // Collected as a set because the two results may arrive in either order.
        Set<Integer> codes = new HashSet<>();
        codes.add(next().getResultCode());
        codes.add(next().getResultCode());
        assertEquals(new HashSet<>(List.of(0, 50114)), codes);   // CM's number; the Telecom SDK refused
        assertEquals(1, LoginServer.hits(PRECHECK));               // Unicom's precheck ran, its CM answer dropped

        setUp();
        LoginServer.configure("sconfig", "{\"cm\":\"1\",\"ct\":\"3\"}");   // CM precheck off: the CM SDK
        // Refusing the CM SDK's verify host keeps that SDK from reaching its server.
        LoginServer.refuse("verify.cmpassport.com", true);
        helper = ready("46001");
        // Forcing OperatorType.CM sends a CU SIM down the CM route.
        helper.getAccessCode(results::add, 5000, OperatorType.CM);
        assertEquals(50115, next().getResultCode());   // the CM SDK could not reach its server
        // Lift that refusal and switch the SIM to CM, then refuse only the getMobile path.
        LoginServer.refuse("verify.cmpassport.com", false);
        StubDevice.cellular(app, "46000");
        LoginServer.refuse("/h5/getMobile", true);
        helper.getAccessCode(results::add, 5000);
        LoginInfo info = next();
        assertEquals(0, info.getResultCode());   // number delivered, without CM's pre-auth token
        assertEquals("CM", LoginServer.issuedTo(info.getAccessCode())[0]);
        // A 33-character trace id in which no CM carrier token is found.
        assertEquals(33, info.getTraceId().length());
        assertNull(carrierToken(info, "CM"));
    }

    @Test
    public void authPageAndItsBroadcasts() throws Exception {
        LoginHelper helper = ready("46000");
        // Passing a UI config makes the SDK open the auth page instead of delivering a result at
        // once.
        helper.getAccessCode(results::add, 5000, new AuthUIConfig.Builder().create());
        Intent page = startedPage();
        // The page receives the chosen carrier in the operatorType extra.
        assertEquals(LoginAuthActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("CM", page.getStringExtra("operatorType"));
        assertNull(results.poll(200, TimeUnit.MILLISECONDS));   // held until the page says so

        String main = "cc.bitlib.quicklogin.MAIN_ACTION";
        // Page codes map to results: 50104 becomes success with a CM access code, 50102, 50106 and
        // 50107 pass through as result codes, and 50103 carries its own message.
        broadcast(main, 50104);
        LoginInfo info = next();
        assertEquals(0, info.getResultCode());
        assertEquals("CM", LoginServer.issuedTo(info.getAccessCode())[0]);
        // Every broadcast yields a new result, so the receiver stays registered after the first
        // one.
        broadcast(main, 50102);
        assertEquals(50102, next().getResultCode());
        broadcast(main, 50103);
        assertEquals("用户切换其他登录方式", next().getMsg());
        broadcast(main, 50106);
        assertEquals(50106, next().getResultCode());
        broadcast(main, 50107);
        assertEquals(50107, next().getResultCode());

        List<Integer> toPage = new ArrayList<>();
        // Listens on the action the SDK uses to send codes to the page.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                toPage.add(intent.getIntExtra("code", -1));
            }
        }, new IntentFilter("cc.bitlib.quicklogin.LOGIN_ACTION"));
        helper.finishAuthActivity();
        shadowOf(Looper.getMainLooper()).idle();
        // finishAuthActivity tells the page to close with code 50101.
        assertEquals(List.of(50101), toPage);
        helper.destroy();
        broadcast(main, 50102);
        // After destroy, page broadcasts no longer reach the listener.
        assertNull(results.poll(200, TimeUnit.MILLISECONDS));

        // a new init listens to the page again
        helper = init("demo-app-key");
        // init works again after destroy without clearing the singletons.
        assertEquals("true:成功", inits.poll(10, TimeUnit.SECONDS));
        helper.getAccessCode(results::add, 5000, new AuthUIConfig.Builder().create());
        startedPage();
        broadcast(main, 50104);
        assertEquals(0, next().getResultCode());
    }
}
