/*
 * Tests STMainApplication.onCreate in its two modes, chosen by the process name. The main process
 * creates the temp and resource directories, caches the Flutter engine, installs the router and
 * pre-initialises the umeng and openinstall wrappers. A process whose name ends in ":game" only
 * initialises umeng.
 */
package com.zalvidor.bellebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bellebex.commonlib.serice.STRouterUtil;
import com.zalvidor.main.activity.STRouterImpl;
import com.zalvidor.sdklib.umeng.UmengDelegate;

import com.zalvidor.main.flutter.DartSide;
import io.flutter.embedding.engine.FlutterEngineCache;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class STMainApplicationTest {

    @After
    public void tearDown() throws Exception {
        // DartSide keeps static state that would carry over into the next test.
        DartSide.reset();
    }

    /**
     * Needs an exact message match, unlike STGameActivityTest.logged, which matches a substring.
     */
    private static boolean logged(String tag, String msg) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.equals(msg));
    }

    @Test
    public void mainProcessStartsEverything() {
        STMainApplication app = (STMainApplication) RuntimeEnvironment.getApplication();
        assertTrue(new File(app.getFilesDir(), "temp").isDirectory());
        assertTrue(new File(app.getFilesDir(), "res/resource4").isDirectory());
        assertTrue(FlutterEngineCache.getInstance().get("bellebex_engine_id") != null);
        assertTrue(STRouterUtil.getRouter() instanceof STRouterImpl);
        // HumeSDK finds no channel in this build: the manifest's channel stays
        assertEquals("umeng-app-key", UmengDelegate.appKey);
        assertEquals("official", UmengDelegate.channel);
        assertTrue(logged("umeng", "preInit umeng-app-key official"));
        assertTrue(logged("openinstall", "preInit"));
    }

    @Test
    public void otherProcessOnlyInitsUmeng() {
        STMainApplication app = (STMainApplication) RuntimeEnvironment.getApplication();
        // Undoes what the main-process start already set up, so the nulls asserted afterwards
        // prove the second onCreate did not create them again.
        FlutterEngineCache.getInstance().clear();
        STRouterUtil.setRouter(null);
        String mainProcess = Application.getProcessName();
        // A name with the ":game" suffix makes onCreate take the non-main path. The finally block
        // restores the name even if onCreate throws.
        ShadowApplication.setProcessName(app.getPackageName() + ":game");
        try {
            app.onCreate();
        } finally {
            ShadowApplication.setProcessName(mainProcess);
        }
        assertNull(FlutterEngineCache.getInstance().get("bellebex_engine_id"));
        assertNull(STRouterUtil.getRouter());
        assertTrue(logged("umeng", "init umeng-app-key official"));
    }
}
