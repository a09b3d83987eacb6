/*
 * Checks how DeviceIdProvider validates IMEI strings and how it picks, tags and keeps a device id.
 * An id is expected to be the MD5 of the first usable source plus one digit naming that source: 1
 * for a valid IMEI, 2 for the OAID, 3 for the Android id and 4 for a random value. The restart
 * helper lets each stage run as if in a fresh process, and it can also wipe the stored preferences
 * so that the chosen id is forgotten.
 */
package cc.quicklogin.sdk.core;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;

import cc.quicklogin.common.util.DeviceInfo;
import cc.quicklogin.common.util.LoginPrefs;
import cc.quicklogin.common.util.Md5Hasher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceIdProviderTest {
    private Context context;

    /** Drops the process-wide singletons, as a new process would; with wipe, the stored values too. */
    private void restart(boolean wipe) throws Exception {
        // Reflection reaches each class's private static instance field. Without resetting it,
        // getInstance would return the object built before the restart, along with whatever that
        // object had cached.
        for (Class<?> c : new Class<?>[]{LoginPrefs.class, DeviceInfo.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        if (wipe) {
            // commit rather than apply, so the clear is written before the test goes on.
            context.getSharedPreferences("quick_login_common", Context.MODE_PRIVATE).edit().clear().commit();
        }
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Wiping before each test stops a value stored by an earlier test from deciding the id.
        restart(true);
    }

    @After
    public void tearDown() throws Exception {
        restart(true);
    }

    @Test
    public void imeiCheckDigit() {
        // 49015420323751 has the Luhn check digit 8
        assertEquals("490154203237518", DeviceIdProvider.validateImei("49015420323751"));
        // A 15-digit value passes only if its last digit equals the Luhn digit of the first
        // fourteen, so the same number ending in 7 fails.
        assertEquals("490154203237518", DeviceIdProvider.validateImei("490154203237518"));
        assertNull(DeviceIdProvider.validateImei("490154203237517"));
        // Sixteen digits pass when the first fifteen form a valid IMEI, as with the 0 after ...518
        // here; the same tail after a bad check digit fails.
        assertEquals("4901542032375180", DeviceIdProvider.validateImei("4901542032375180"));
        assertNull(DeviceIdProvider.validateImei("4901542032375170"));
        // With every digit zero the Luhn sum is 0, so the appended check digit is 0.
        assertEquals("000000000000000", DeviceIdProvider.validateImei("00000000000000"));
        // Thirteen and seventeen digits fall outside the accepted lengths.
        assertNull(DeviceIdProvider.validateImei("4901542032375"));
        assertNull(DeviceIdProvider.validateImei("49015420323751800"));
        assertNull(DeviceIdProvider.validateImei("A1000012345678"));   // a CDMA phone's hexadecimal MEID
        assertNull(DeviceIdProvider.validateImei(""));
        assertNull(DeviceIdProvider.validateImei(null));
    }

    @Test
    public void idComesFromImeiThenOaidThenAndroidIdThenRandomAndIsKept() throws Exception {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        LoginPrefs.getInstance(context).setImei("49015420323751");
        LoginPrefs.getInstance(context).setOaid("oaid-7");
        // Every source is set, so the IMEI wins, and it is hashed in its completed 15-digit form
        // rather than as stored.
        String id = DeviceIdProvider.getDeviceId(context);
        assertEquals(Md5Hasher.md5("490154203237518") + "1", id);

        // kept across a restart even when the sources change
        restart(false);
        LoginPrefs.getInstance(context).setImei("35209900176148");
        // The id stored by the first call comes back without the changed IMEI being consulted.
        assertEquals(id, DeviceIdProvider.getDeviceId(context));

        restart(true);
        // This IMEI fails its check digit, so it is skipped and the OAID is used.
        LoginPrefs.getInstance(context).setImei("490154203237517");
        LoginPrefs.getInstance(context).setOaid("oaid-7");
        assertEquals(Md5Hasher.md5("oaid-7") + "2", DeviceIdProvider.getDeviceId(context));

        restart(true);
        // The wipe removed the IMEI and the OAID, which leaves the Android id set at the start of
        // the test.
        assertEquals(Md5Hasher.md5("a1b2c3d4e5f60718") + "3", DeviceIdProvider.getDeviceId(context));

        restart(true);
        // An empty Android id counts as missing, which leaves only the random source.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "");
        String random = DeviceIdProvider.getDeviceId(context);
        assertTrue(random.endsWith("4"));
        // A random id has the length of an MD5 hex digest plus the source digit.
        assertEquals(Md5Hasher.md5("x").length() + 1, random.length());
        assertEquals(random, DeviceIdProvider.getDeviceId(context));
        restart(true);
        // Only a wipe forgets the random id, and a new one is drawn after it.
        assertNotEquals(random, DeviceIdProvider.getDeviceId(context));
    }
}
