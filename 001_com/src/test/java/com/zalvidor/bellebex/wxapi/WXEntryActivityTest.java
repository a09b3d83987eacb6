package com.zalvidor.bellebex.wxapi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.zalvidor.main.activity.STMainActivity;
import com.zalvidor.main.flutter.DartSide;

import io.flutter.embedding.engine.FlutterEngineCache;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    private final PrintStream stdout = System.out;

    @After
    public void tearDown() {
        System.setOut(stdout);
        FlutterEngineCache.getInstance().clear();
    }

    /** The intent WeChat starts: the response's bundle sent by WeChat's package through the SDK's channel. */
    static Intent fromWeChat(BaseResp resp, String entryClass) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = entryClass;
        args.bundle = bundle;
        Context weChat = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return MMessageActV2.MM_ENTRY_PACKAGE_NAME;
            }
        };
        assertTrue(MMessageActV2.send(weChat, args));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void authResponseEndsInWechatLoginCallBackToDart() {
        Robolectric.buildActivity(STMainActivity.class).setup();
        DartSide.call(DartSide.NATIVE, "initWechat", "wxMainId");
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wxcode42";
        resp.state = "bellebex";
        Intent intent = fromWeChat(resp, null);
        System.err.println("INTENT " + intent + " " + intent.getExtras());

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        Robolectric.buildActivity(WXEntryActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        System.setOut(stdout);
        System.err.println("OUT " + out);
        for (org.robolectric.shadows.ShadowLog.LogItem l : org.robolectric.shadows.ShadowLog.getLogs()) System.err.println("LOG " + l.tag + " " + l.msg);
        assertTrue(out.toString().contains("dart <= com.zalvidor.bellebex/native.to.flutter WechatLoginCallBack"));
    }
}
