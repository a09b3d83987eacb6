/*
 * Drives the main activity under Robolectric with a freshly cached Flutter engine in each test. It
 * checks what reaches the Dart-facing method channels, the game screen intent and the broadcast
 * receivers. Dart calls are simulated in two ways. One is a file of channel and method lines named
 * by the flutter.dart.calls system property; the activity's engine start is expected to replay it
 * and echo to stdout. The other is DartSide.call, which invokes a channel handler directly. Every
 * test must assign controller, because tearDown destroys it.
 */
package com.zalvidor.main.activity;

import static com.zalvidor.main.flutter.DartSide.NATIVE;
import static com.zalvidor.main.flutter.DartSide.UTIL;
import static com.zalvidor.main.flutter.DartSide.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.bellebex.commonlib.event.MainEvent;
import com.bellebex.commonlib.utils.WechatUtil;

import com.zalvidor.main.flutter.DartSide;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class STMainActivityTest {
    /**
     * Intent action the game screen is expected to start with; both jump forms below are checked
     * against it.
     */
    private static final String GAME_ACTION = "com.zalvidor.bellebex.subprocess.STGameActivity";
    private ActivityController<STMainActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Drops any engine an earlier test cached and builds a new one for this test's
        // Application, so the channel handlers belong to this run.
        DartSide.fresh();
    }

    @After
    public void tearDown() throws Exception {
        // controller must have been set by the test, or this line throws before the engine cache
        // is cleared.
        controller.destroy();
        DartSide.reset();
        // Clearing the property stops a later test's activity from replaying this test's call
        // file.
        System.clearProperty("flutter.dart.calls");
    }

    /**
     * Captures everything written to System.out while runnable runs. The finally block puts the
     * original stream back even if runnable throws.
     */
    private static String printedBy(Runnable runnable) {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Autoflush makes each println reach the buffer before bytes.toString reads it.
        System.setOut(new PrintStream(bytes, true));
        try {
            runnable.run();
        } finally {
            System.setOut(out);
        }
        return bytes.toString();
    }

    @Test
    public void dartEntrypointRunsAndBothChannelsAnswer() throws Exception {
        File calls = File.createTempFile("calls", ".txt");
        // The file mixes a comment line and a blank line with three calls, each written as
        // channel, method and an optional JSON argument.
        Files.write(calls.toPath(), ("# the Dart side\n\n" + NATIVE + " getHumeChannel\n"
                + UTIL + " getLocation\n" + UTIL + " checkNetworkStatus {\"a\": 1}\n").getBytes());
        System.setProperty("flutter.dart.calls", calls.getPath());
        String printed = printedBy(() -> {
            controller = Robolectric.buildActivity(STMainActivity.class).setup();
            // Idling the main looper lets replies posted to it run while output is still being
            // captured.
            shadowOf(Looper.getMainLooper()).idle();
        });
        // Expected echo for a call with no argument: "dart -> channel method null", then "dart <-
        // method: success " plus the result. The empty result here leaves only the trailing space.
        assertTrue(printed, printed.contains("dart -> " + NATIVE + " getHumeChannel null\ndart <- getHumeChannel: success \n"));
        assertTrue(printed, printed.contains("dart <- getLocation: success 0::0"));
        // The argument {"a": 1} is echoed re-serialised without the space, so the check expects
        // {"a":1}.
        assertTrue(printed, printed.contains("dart -> " + UTIL + " checkNetworkStatus {\"a\":1}\ndart <- checkNetworkStatus: success wifi"));
    }

    @Test
    public void jumpToGameStartsTheGameScreenInBothForms() throws Exception {
        controller = Robolectric.buildActivity(STMainActivity.class).setup();
        MainEvent event = new MainEvent();
        // The event with type 1 and emulator true is posted first; the jump below is expected to
        // copy the flag into the isEmulator extra.
        event.setType(1);
        event.setEmulator(true);
        EventBus.getDefault().post(event);

        String json = "{\"soPath\":\"/data/game.so\",\"wxAppId\":\"wx1\",\"agentId\":\"9\",\"userInfo\":\"u\",\"stPoint\":\"p\"}";
        // xmbJumpToGame takes the JSON string, replies with an empty string, and passes the string
        // unchanged as the jsonData extra.
        assertEquals("", call(UTIL, "xmbJumpToGame", json));
        Intent game = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GAME_ACTION, game.getAction());
        assertEquals(json, game.getStringExtra("jsonData"));
        assertTrue(game.getBooleanExtra("isEmulator", false));

        Map<String, Object> args = new HashMap<>();
        args.put("soPath", "/data/game.so");
        args.put("wxAppId", "wx1");
        args.put("agentId", "9");
        // jumpToGame takes a map instead. The absent userInfo key is expected to come out as an
        // empty string in the built JSON.
        assertEquals("", call(UTIL, "jumpToGame", args));
        game = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GAME_ACTION, game.getAction());
        JSONObject data = new JSONObject(game.getStringExtra("jsonData"));
        assertEquals("/data/game.so", data.getString("soPath"));
        assertEquals("9", data.getString("agentId"));
        assertEquals("", data.getString("userInfo"));
    }

    @Test
    public void flutterActionsReachTheReceivers() {
        controller = Robolectric.buildActivity(STMainActivity.class).setup();
        // wxShare without WeChat set up sets it up with the share's app id (WeChat is not installed: nothing is shared)
        assertEquals("", call(UTIL, "wxShare", "{\"type\":1,\"sceneType\":0,\"wxAppId\":\"wxShareId\",\"text\":\"t\"}"));
        assertEquals("wxShareId", WechatUtil.appId);

        assertEquals("", call(UTIL, "umengReg", "user7"));
        // umengReg is expected to log a reg event that carries the given id as userId.
        assertTrue(ShadowLog.getLogsForTag("umeng").stream().anyMatch(l -> l.msg.equals("onEvent reg {userId=user7}")));

        // A broadcast with this action is expected to be relayed to Dart on the NATIVE channel as
        // a call named by callbackFunctionName.
        Intent callBack = new Intent("umengLoginCallBack");
        callBack.putExtra("token", "tk");
        callBack.putExtra("appKey", "ak");
        callBack.putExtra("callbackFunctionName", "OneKeyLoginCallBack");
        String printed = printedBy(() -> {
            controller.get().sendBroadcast(callBack);
            shadowOf(Looper.getMainLooper()).idle();
        });
        assertTrue(printed, printed.contains("dart <= " + NATIVE + " OneKeyLoginCallBack "));
        // The token and appKey extras are expected in the JSON payload, with appKey written as the
        // lower-case key appkey.
        assertTrue(printed, printed.contains("\"token\":\"tk\"") && printed.contains("\"appkey\":\"ak\""));
    }
}
