/*
 * Tests AliPayActivity's pay and auth paths. Each call answers on its own thread and posts back to
 * the main looper, so the test waits for that message, runs it and reads the latest toast. Pay
 * results also reach the default EventBus as PayEvents, which this test collects through the
 * subscription it holds between setUp and tearDown. Canned PayTask and AuthTask answers are set
 * inside a test and cleared afterwards, so no answer carries over into the next test.
 */
package com.zalvidor.sdklib.ali;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.PayTask;
import com.bellebex.commonlib.event.PayEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AliPayActivityTest {
    private final List<PayEvent> events = new ArrayList<>();

    @Before
    public void setUp() {
        // Each test starts with a freshly built activity handed to AliPayActivity before any pay
        // or auth call.
        AliPayActivity.init(Robolectric.setupActivity(Activity.class));
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // Clears the static answers so the next test again sees the default answers, as in the
        // first pay call below.
        PayTask.answerForTest(null);
        AuthTask.answerForTest(null);
    }

    @Subscribe
    public void onPay(PayEvent event) {
        events.add(event);
    }

    /** pay/auth answer on their own thread and post to the main looper; run that message. */
    private static String nextToast() throws InterruptedException {
        // Waits in real time, at most 500 × 10 ms = 5 s, only while the main looper has nothing
        // queued; it stops as soon as the answer is posted. If nothing arrives, idle runs nothing
        // and the toast read is whatever was shown last.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static Map<String, String> answer(String status, String result) {
        Map<String, String> m = new HashMap<>();
        m.put("resultStatus", status);
        m.put("result", result);
        return m;
    }

    @Test
    public void paySucceedsOnlyOn9000() throws Exception {
        // No answer is set yet, so PayTask gives its default status 6001: a failure toast and a
        // PayEvent with payResult false.
        AliPayActivity.pay("app_id%3D1%26biz_content%3Dx");
        assertEquals("支付失败 = 6001", nextToast());    // Alipay's stand-in answers unpaid
        PayTask.answerForTest(answer("9000", "{\"trade_no\":\"1\"}"));
        AliPayActivity.pay("app_id%3D1%26biz_content%3Dx");
        assertEquals("支付成功", nextToast());

        // One PayEvent per pay call, in call order, both on channel 1; only status 9000 yields
        // payResult true.
        assertEquals(2, events.size());
        assertEquals(1, events.get(0).getPayChannel());
        assertFalse(events.get(0).isPayResult());
        assertEquals(1, events.get(1).getPayChannel());
        assertTrue(events.get(1).isPayResult());
    }

    @Test
    public void authNeeds9000And200() throws Exception {
        // Success needs resultStatus 9000 and result_code=200 in the result string; the quotes
        // around auth_code are stripped, giving A1.
        AuthTask.answerForTest(answer("9000", "success=true&result_code=200&auth_code=\"A1\"&user_id=u"));
        AliPayActivity.auth("apiname=auth");
        assertEquals("授权成功\nauthCode:A1", nextToast());
        AuthTask.answerForTest(answer("9000", "success=false&result_code=202&auth_code=A2"));
        AliPayActivity.auth("apiname=auth");
        assertEquals("授权失败authCode:A2", nextToast());
        // With no answer set, the toast shows authCode:null. Auth never posts PayEvents, so the
        // list stays empty.
        AuthTask.answerForTest(null);
        AliPayActivity.auth("apiname=auth");
        assertEquals("授权失败authCode:null", nextToast());
        assertTrue(events.isEmpty());
    }
}
