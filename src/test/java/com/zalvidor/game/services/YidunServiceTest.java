/*
 * Binds the service under Robolectric and calls it through its AIDL interface. Each forwarded call
 * is then checked by the log line it leaves under a tag. The heartbeat check sets the static
 * receiverInfo field before getData reads it, and expects the field to be emptied by that first
 * read.
 */
package com.zalvidor.game.services;

import static com.zalvidor.game.activity.STGameActivityTest.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zalvidor.game.IYidunAidlInterface;
import com.zalvidor.sdklib.yidun.YiDunInfoReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YidunServiceTest {

    @Test
    public void binderHandsOverHeartbeatOnceAndForwardsCalls() throws Exception {
        // asInterface wraps the IBinder returned by onBind, so the test calls the service through
        // the same AIDL interface a client would use.
        IYidunAidlInterface service = IYidunAidlInterface.Stub.asInterface(
                Robolectric.buildService(YidunService.class).create().get().onBind(new Intent()));

        // receiverInfo is static and shared, so it is set just before the read it is meant to
        // feed.
        YiDunInfoReceiver.receiverInfo = "{\"heart\":\"h\"}";
        assertEquals("{\"heart\":\"h\"}", service.getData());
        assertEquals("", service.getData()); // cleared once handed over

        service.setRoleInfo("r1", "name", "acc", "s1", "{}");
        assertTrue(logged("bellebex", "setYidunRoleInfo roleId:r1"));
        service.setHTPImpIoctl(3, 4);
        assertTrue(logged("bellebex", "setHTPImpIoctl gamePlayId:3 sceneId:4"));
        service.startPay("t1", "gems", "6", "x");
        assertTrue(logged("umeng", "onEvent startPay"));
        assertTrue(logged("openinstall", "reportEffectPoint startPay"));
        service.finishPay(10);
        // The int passed to finishPay is expected to reach the analytics event as the map entry
        // payPlatformType=10.
        assertTrue(logged("umeng", "onEvent finishPay {payPlatformType=10}"));
        assertTrue(logged("openinstall", "reportEffectPoint finishPay"));
        service.login("u1");
        assertTrue(logged("umeng", "onProfileSignIn u1"));
    }
}
