/*
 * Drives WXEntryActivity and WXPayEntryActivity the way a reply from WeChat arrives: through the
 * SDK's message channel. Then it checks where each response ends up. An auth reply reaches the
 * Dart side as WechatLoginCallBack, which the test reads from captured System.out. Share and pay
 * replies reach the running game and appear in the shadow log.
 */
package com.zalvidor.bellebex.wxapi;

import static com.zalvidor.game.activity.STGameActivityTest.logged;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zalvidor.game.activity.STGameActivity;
import com.zalvidor.game.activity.STGameActivityTest;
import com.zalvidor.main.activity.STMainActivity;
import com.zalvidor.main.flutter.DartSide;

import io.flutter.embedding.engine.FlutterEngineCache;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    /**
     * The original System.out, kept so each capture can be undone, even from tearDown after a
     * failed assertion.
     */
    private final PrintStream stdout = System.out;

    @After
    public void tearDown() {
        System.setOut(stdout);
        // Clears the engine cached when STMainActivity starts, so it does not leak into other
        // tests.
        FlutterEngineCache.getInstance().clear();
    }

    /**
     * Starts the entry activity as WeChat does: WeChat's package sends the response's bundle (with
     * its token) through the SDK's channel to the app's entry class.
     */
    static void answerFromWeChat(BaseResp resp, Class<? extends android.app.Activity> entry) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        // The response is flattened into a bundle, and the token is added so the SDK accepts the
        // message.
        resp.toBundle(bundle);
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = entry.getName();
        args.bundle = bundle;
        // A context that reports WeChat's package name, so the SDK sees the message as coming from
        // WeChat.
        Context weChat = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return MMessageActV2.MM_ENTRY_PACKAGE_NAME;
            }
        };
        assertTrue(MMessageActV2.send(weChat, args));
        // The SDK's start request is only recorded by the shadow; the entry activity is built from
        // that recorded intent.
        Robolectric.buildActivity(entry, shadowOf(app).getNextStartedActivity()).setup();
        // Runs the work the entry activity posted to the main looper, so its result is delivered
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void authResponseEndsInWechatLoginCallBackToDart() {
        Robolectric.buildActivity(STMainActivity.class).setup();
        // Registers the WeChat app id on the native side before the auth reply arrives.
        DartSide.call(DartSide.NATIVE, "initWechat", "wxMainId");
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wxcode42";
        resp.state = "bellebex";

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Calls into Dart are printed to standard output, so stdout is captured while the reply is
        // handled.
        System.setOut(new PrintStream(out, true));
        answerFromWeChat(resp, WXEntryActivity.class);
        // Restored before asserting, so a failure message is printed to the real stdout.
        System.setOut(stdout);
        String line = out.toString().lines().filter(l -> l.contains("WechatLoginCallBack")).findFirst().orElse("");
        assertTrue(out.toString(), line.startsWith("dart <= com.zalvidor.bellebex/native.to.flutter WechatLoginCallBack {"));
        // A successful auth reply is sent to Dart with code "1" and the auth code from the
        // response.
        assertTrue(line, line.contains("\"code\":\"1\"") && line.contains("\"authCode\":\"wxcode42\""));
    }

    @Test
    public void shareAndPayResponsesReachTheGame() {
        ActivityController<STGameActivity> game = STGameActivityTest.startGame(false);
        try {
            SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
            answerFromWeChat(shared, WXEntryActivity.class);
            // The same response, resent with a user-cancel error code, is reported as a failed
            // share.
            shared.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
            answerFromWeChat(shared, WXEntryActivity.class);
            assertTrue(logged("bellebex", "wechat share :true"));
            assertTrue(logged("bellebex", "wechat share :false"));

            // Clears the log so the pay checks see only lines written by the pay replies.
            ShadowLog.clear();
            PayResp cancelled = new PayResp();
            // This error code is logged as a cancel and triggers no finishPay report.
            cancelled.errCode = -2;
            answerFromWeChat(cancelled, WXPayEntryActivity.class);
            assertTrue(logged("bellebex", "wechat pay cancel"));
            assertFalse(logged("umeng", "finishPay"));
            // A response with the default error code counts as paid and is reported with
            // payPlatformType 10.
            PayResp paid = new PayResp();
            paid.returnKey = "rk1";
            answerFromWeChat(paid, WXPayEntryActivity.class);
            assertTrue(logged("bellebex", "wechat pay success"));
            assertTrue(logged("umeng", "onEvent finishPay {payPlatformType=10}"));
        } finally {
            game.pause().stop().destroy();
        }
    }
}
