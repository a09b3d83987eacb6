/*
 * Tests YiDunInfoReceiver's heartbeat handling. onReceive with type 2 stores a JSON in the static
 * receiverInfo, carrying the heartbeat key under "heart" and, under "json", the device state
 * RC4-encrypted with that key and Base64-encoded; type 1 leaves it untouched. A second test counts
 * MainEvents on the default EventBus: over 21 heartbeats the device-state event is posted on the
 * first call and then on every tenth. RC4.RC4Base is also checked to change its input and to undo
 * itself with the same key.
 */
package com.zalvidor.sdklib.yidun;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.util.Base64;

import com.bellebex.commonlib.event.MainEvent;
import com.bellebex.commonlib.utils.RC4;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class YiDunInfoReceiverTest {

    /**
     * A separate subscriber object, so registration on the shared default bus can be scoped by
     * try/finally.
     */
    public static class MainEvents {
        final List<MainEvent> events = new ArrayList<>();

        @Subscribe
        public void on(MainEvent event) {
            events.add(event);
        }
    }

    @Test
    public void heartbeatJsonCarriesRc4EncryptedDeviceState() throws Exception {
        YiDunInfoReceiver receiver = new YiDunInfoReceiver(RuntimeEnvironment.getApplication());
        // The field is static, so it is reset first; otherwise a value left by an earlier run
        // could defeat the null check.
        YiDunInfoReceiver.receiverInfo = null;
        receiver.onReceive(1, "not a heartbeat");
        assertNull(YiDunInfoReceiver.receiverInfo);

        receiver.onReceive(2, "beat-key");
        JSONObject info = new JSONObject(YiDunInfoReceiver.receiverInfo);
        assertEquals("beat-key", info.getString("heart"));
        // Reverses the encoding: Base64 decode, then RC4 with the same heartbeat key, which yields
        // UTF-8 JSON.
        byte[] state = RC4.RC4Base(Base64.decode(info.getString("json"), Base64.DEFAULT), "beat-key");
        JSONObject json = new JSONObject(new String(state, StandardCharsets.UTF_8));
        assertEquals("None", json.getString("emulator"));
        assertEquals("None", json.getString("root"));

        // The bytes include 0 and 0xff. Applying RC4 twice with key "k" must return them
        // unchanged, while a single application must differ.
        byte[] plain = {0, 1, 2, (byte) 0xff, 'a'};
        assertFalse(Arrays.equals(plain, RC4.RC4Base(plain, "k")));
        assertArrayEquals(plain, RC4.RC4Base(RC4.RC4Base(plain, "k"), "k"));
    }

    @Test
    public void deviceStateRefreshedOnEveryTenthCall() {
        MainEvents subscriber = new MainEvents();
        EventBus.getDefault().register(subscriber);
        try {
            YiDunInfoReceiver receiver = new YiDunInfoReceiver(RuntimeEnvironment.getApplication());
            for (int i = 0; i < 21; i++) {
                receiver.onReceive(2, "beat-" + i);
            }
            assertEquals(3, subscriber.events.size()); // calls 1, 11 and 21
            assertEquals(1, subscriber.events.get(0).getType());
            assertFalse(subscriber.events.get(0).isEmulator());
        } finally {
            // Unregistering in finally keeps a failed assertion from leaving this subscriber on
            // the bus for later tests.
            EventBus.getDefault().unregister(subscriber);
        }
    }
}
