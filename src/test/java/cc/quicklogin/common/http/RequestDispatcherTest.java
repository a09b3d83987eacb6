/*
 * Robolectric tests that drive RequestDispatcher with POST requests to LoginServer and record when
 * and how each request ended. Each test starts the server, clears the SDK singletons and gives the
 * device a cellular connection before taking the dispatcher, so no state carries over between
 * tests. Callbacks run on dispatcher threads, so they report through thread-safe collections that
 * the test thread reads.
 */
package cc.quicklogin.common.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cc.quicklogin.common.exception.WebException;
import cc.quicklogin.sdk.LoginHelperTest;
import stubs.device.StubDevice;
import stubs.server.LoginServer;

/** The dispatcher's queues, priorities, urgent pool, cellular wait and errors, against the stand-in gateway. */
@RunWith(RobolectricTestRunner.class)
public class RequestDispatcherTest {
    private Application app;
    private RequestDispatcher dispatcher;
    private final List<String> done = new CopyOnWriteArrayList<>();
    private final BlockingQueue<Object> outcomes = new LinkedBlockingQueue<>();

    /** POSTs to the gateway; records its name when it ends, and what it ended with. */
    private class Req extends ApiRequest {
        final String name;
        final int priority;
        final boolean mobile;
        final RuntimeException prepareError;

        Req(String name, int priority, boolean mobile, RuntimeException prepareError) {
            // The path is the auth prefix plus the name, which lets the server delay or refuse a
            // single request by its path.
            super(app, "uaid/v2/auth/" + name, new JSONObject(), null);
            this.name = name;
            this.priority = priority;
            this.mobile = mobile;
            this.prepareError = prepareError;
        }

        @Override
        public void prepare() {
            // A prepare failure lets the test check how the dispatcher turns a runtime exception
            // into a WebException.
            if (prepareError != null) {
                throw prepareError;
            }
        }

        @Override
        public int getPriority() {
            return priority;
        }

        @Override
        public boolean needsMobileNetwork() {
            return mobile;
        }

        @Override
        public boolean isGet() {
            return false;
        }

        @Override
        public void onSuccess(HttpClientResponse response) {
            done.add(name);
            outcomes.add(response);
        }

        @Override
        public void onFailure(WebException e) {
            done.add(name);
            outcomes.add(e);
        }
    }

    @Before
    public void setUp() throws Exception {
        LoginServer.start();
        LoginServer.reset();
        app = RuntimeEnvironment.getApplication();
        // Cleared before getInstance so that a new dispatcher is built for this test.
        LoginHelperTest.dropSingletons();
        StubDevice.cellular(app);
        dispatcher = RequestDispatcher.getInstance(app);
    }

    @After
    public void tearDown() {
        StubDevice.off();
        LoginServer.stop();
    }

    private Object outcome() throws Exception {
        // Returns null after ten seconds with no outcome, instead of blocking forever.
        return outcomes.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void priorityOrderOnOneThread_urgentRequestsOnTheirOwnPool() throws Exception {
        LoginServer.delay("/uaid/v2/auth/slow", 2000);
        dispatcher.addRequest(new Req("slow", 0, false, null));
        // Gives the single normal worker time to pick up the slow request, so the later ones must
        // queue behind it.
        Thread.sleep(300);
        // A request that is already running still counts as contained, and here it is found by a
        // partial path.
        assertTrue(dispatcher.containsRequest("auth/slow"));
        dispatcher.addRequest(new Req("low", 1, false, null));
        dispatcher.addRequest(new Req("high", 9, false, null));
        dispatcher.addRequest(new Req("urgent", 0, false, null), true);
        // The outcomes are taken only to wait for them; the final list check catches any that
        // never arrived.
        for (int i = 0; i < 4; i++) {
            outcome();
        }
        // Worked order: urgent runs at once on its own pool while slow blocks the normal thread,
        // and once slow ends, priority 9 is served before priority 1.
        assertEquals(List.of("urgent", "slow", "high", "low"), done);
    }

    @Test
    public void errorsAndTheCellularWait() throws Exception {
        // prepare throwing IllegalStateException ends in onFailure with code 1 and the exception's
        // message.
        dispatcher.addRequest(new Req("report", 0, false, new IllegalStateException("boom")));
        WebException e = (WebException) outcome();
        assertEquals(1, e.getCode());
        assertEquals("boom", e.getMsg());

        dispatcher.addRequest(new Req("report", 0, true, null));
        assertTrue(outcome() instanceof HttpClientResponse);   // over the cellular network

        // With mobile data turned off, a request that needs the cellular network fails with 10006.
        shadowOf(app.getSystemService(TelephonyManager.class)).setDataEnabled(false);
        dispatcher.addRequest(new Req("report", 0, true, null));
        assertEquals(10006, ((WebException) outcome()).getCode());

        // Releasing the held network first makes the next cellular request ask for a new one.
        NetworkRequester.getInstance(app).releaseNetwork();
        StubDevice.cellular(app);
        StubDevice.off();   // data on, but no cellular network is handed out
        long start = System.currentTimeMillis();
        dispatcher.addRequest(new Req("report", 0, true, null), true);
        e = (WebException) outcome();
        assertEquals(10017, e.getCode());
        assertEquals("蜂窝网络切换失败", e.getMsg());
        // The failure arrives only after at least three seconds spent waiting for a cellular
        // network.
        assertTrue(System.currentTimeMillis() - start >= 3000);

        // With no active network at all, even a request that does not need cellular fails with
        // 10005.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        dispatcher.addRequest(new Req("report", 0, false, null));
        assertEquals(10005, ((WebException) outcome()).getCode());
    }
}
