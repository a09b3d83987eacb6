/*
 * Checks that paid results from the iPayNow and Alipay channels reach the game's pay-result
 * handling and the umeng finishPay report. Both third-party calls are given fixed answers, and the
 * game screen is built when the test object is created.
 */
package com.zalvidor.game.activity;

import static com.zalvidor.game.activity.STGameActivityTest.logged;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.zalvidor.bellebex.PlatformSDK;
import com.zalvidor.game.common.PayPlatformType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PayChannelTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own freshly started
     * game.
     */
    private final ActivityController<STGameActivity> game = STGameActivityTest.startGame(false);

    @After
    public void tearDown() {
        // Clears the fixed answers so later tests see the plugins' default behaviour again.
        PayTask.answerForTest(null);
        IpaynowPlugin.answerForTest(null);
        game.pause().stop().destroy();
    }

    @Test
    public void paidResultsReachHandlePayResultByChannel() throws Exception {
        // iPayNow (WeChat wap) is channel 2: reported to Umeng as 9
        IpaynowPlugin.answerForTest("success");
        PlatformSDK.pay(PayPlatformType.WECHAT_NOW_PAY_WAP.value(), "mhtOrderNo%3D7");
        assertTrue(logged("bellebex", "PayEvent{payChannel=2, payResult=true"));
        assertTrue(logged("umeng", "onEvent finishPay {payPlatformType=9}"));

        // Alipay is channel 1: reported as 10, once its answer reaches the main thread
        ShadowLog.clear();
        // The map given here is the answer this test treats as a successful Alipay payment.
        PayTask.answerForTest(Map.of("resultStatus", "9000", "result", "{}"));
        PlatformSDK.pay(PayPlatformType.ALIPAY.value(), "order%3D1");
        // Polls for up to about 5 seconds, idling the main looper each time, until any PayEvent
        // line is logged.
        for (int i = 0; i < 100 && !logged("bellebex", "PayEvent{"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(logged("bellebex", "PayEvent{payChannel=1, payResult=true"));
        assertTrue(logged("bellebex", "ali pay success and report to umeng finish pay"));
        assertTrue(logged("umeng", "onEvent finishPay {payPlatformType=10}"));
    }
}
