package cc.quicklogin.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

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
import cc.quicklogin.sdk.open.LoginInfo;
import cc.quicklogin.sdk.operator.CmPreFetcher;
import cc.quicklogin.sdk.prefetch.TelecomPreFetcher;
import cc.quicklogin.sdk.ui.SdkInstance;
import stubs.device.StubDevice;
import stubs.server.LoginServer;

@RunWith(RobolectricTestRunner.class)
public class LoginHelperTest {
    private Application app;
    private final BlockingQueue<String> inits = new LinkedBlockingQueue<>();
    private final BlockingQueue<LoginInfo> results = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        LoginServer.start();
        fresh();
        app = RuntimeEnvironment.getApplication();
        StubDevice.cellular(app, "46000");
    }

    @After
    public void tearDown() {
        StubDevice.off();
        LoginServer.stop();
    }

    /** The SDK keeps its state in singletons; each test starts from a new install. */
    private static void fresh() throws Exception {
        for (Class<?> c : new Class<?>[]{LoginHelper.class, ConfigStore.class, LoginPrefs.class, HttpClient.class,
                NetworkRequester.class, RequestDispatcher.class, DeviceInfo.class, SdkInstance.class,
                TelecomPreFetcher.class, CmPreFetcher.class, LocalBroadcastManager.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        LoginServer.reset();
    }

    private LoginHelper init(String key) throws Exception {
        return LoginHelper.init(app, key, (ok, msg) -> inits.add(ok + ":" + msg));
    }

    private LoginInfo next() throws Exception {
        LoginInfo info = results.poll(10, TimeUnit.SECONDS);
        assertNotNull("no result", info);
        return info;
    }

    @Test
    public void initAppliesGatewayConfig_thenChinaMobileNumber() throws Exception {
        LoginHelper helper = init("demo-app-key");
        assertEquals("true:成功", inits.poll(10, TimeUnit.SECONDS));
        ConfigStore store = ConfigStore.getInstance(app);
        assertTrue(store.isConfigInit());
        assertFalse(LoginPrefs.getInstance(app).getAuth().isEmpty());
        for (int i = 0; i < 100 && store.getCachedToken().isEmpty(); i++) Thread.sleep(50);
        assertNotNull(LoginServer.issuedTo(store.getCachedToken()));

        helper.getAccessCode(results::add, 5000);
        LoginInfo info = next();
        assertEquals(info.getMsg(), 0, info.getResultCode());
        assertEquals("CM", LoginServer.issuedTo(info.getAccessCode())[0]);
        System.out.println(info.getOperatorType() + " " + info.getTraceId() + " " + info.getMobile());
    }
}
