/*
 * Covers the app update path. The Flutter upgradeApp call queues a DownloadManager request, and
 * DownloadReceiver installs the finished APK through the FileProvider. An APK already on disk is
 * either installed or downloaded again, and the router opens the main screen. setUp points
 * external storage at the parent of the public Downloads folder, so the FileProvider maps the APK
 * under its external root. It also zeroes the static AppUpdateUtil.downloadID. The file name
 * game_st_3_7.apk combines version 3 with promoter id 7.
 */
package com.zalvidor.main.manager;

import static com.zalvidor.main.flutter.DartSide.UTIL;
import static com.zalvidor.main.flutter.DartSide.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;

import com.bellebex.commonlib.serice.STRouterUtil;
import com.bellebex.commonlib.utils.AppUpdateUtil;
import com.zalvidor.main.activity.STMainActivity;
import com.zalvidor.main.broadcast.DownloadReceiver;

import com.zalvidor.main.flutter.DartSide;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateManagerTest {
    private static final String URL = "https://dl.example.com/files/game.apk";
    private ActivityController<STMainActivity> controller;
    private Application app;
    private File apk;

    @Before
    public void setUp() throws Exception {
        DartSide.fresh();
        app = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildActivity(STMainActivity.class).setup();
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // as on a device, the public folders lie in the external storage (FileProvider's external-path)
        ShadowEnvironment.setExternalStorageDirectory(downloads.getParentFile().toPath());
        apk = new File(downloads, "bellebex/game_st_3_7.apk");
        // downloadID is static; zeroing it keeps an earlier test's id from matching this test's
        // broadcasts.
        AppUpdateUtil.downloadID = 0;
    }

    @After
    public void tearDown() throws Exception {
        controller.destroy();
        DartSide.reset();
    }

    private ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /**
     * Registers archive info with one signature for the APK path, so the package manager reports
     * that signature when the file is inspected.
     */
    private void signApk(String signature) {
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = new Signature[]{new Signature(signature)};
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), archive);
    }

    @Test
    public void upgradeAppDownloadsTheApkAndTheFinishedDownloadIsInstalled() {
        Map<String, Object> args = new HashMap<>();
        args.put("url", URL);
        args.put("promoterId", 7);
        // Without a version, the call is expected to reply with an error and queue no download.
        assertEquals("error upgradeApp", call(UTIL, "upgradeApp", args)); // no version: nothing is downloaded
        assertEquals(0, downloads().getRequestCount());

        args.put("version", 3);
        assertEquals("", call(UTIL, "upgradeApp", args));
        assertEquals(1, downloads().getRequestCount());
        DownloadManager.Request request = downloads().getRequest(AppUpdateUtil.downloadID);
        assertEquals(URL, shadowOf(request).getUri().toString());
        // The destination name is built from version 3 and promoterId 7.
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Download/bellebex/game_st_3_7.apk"));

        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // This broadcast names downloadID + 1, a different download, so the receiver must ignore
        // it.
        Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, AppUpdateUtil.downloadID + 1);
        new DownloadReceiver().onReceive(app, done);
        assertNull(shadowOf(app).getNextStartedActivity());
        // putExtra replaces the id on the same intent, which is reused later for the
        // removed-download case.
        new DownloadReceiver().onReceive(app, done.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, AppUpdateUtil.downloadID));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Download/bellebex appears under the provider's external root because setUp moved
        // external storage to the parent of Downloads.
        assertEquals("content://com.zalvidor.bellebex.provider/external/Download/bellebex/game_st_3_7.apk", install.getDataString());

        // a download that failed has no successful row: nothing is installed
        ((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).remove(AppUpdateUtil.downloadID);
        // remove deleted the row, so the receiver finds no successful download for the id.
        new DownloadReceiver().onReceive(app, done);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void anApkThatIsThereIsInstalledOnlyWhenSignedLikeTheApp() throws Exception {
        PackageInfo self = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // The app's own signature is set to 0a0b, so an APK signed 0a0b matches and one signed
        // 0c0d does not.
        self.signatures = new Signature[]{new Signature("0a0b")};
        apk.getParentFile().mkdirs();
        assertTrue(apk.createNewFile());

        signApk("0a0b");
        // With a matching signature, the file on disk is installed directly and no download is
        // queued.
        AppUpdateManager.getInstance().updateApp(controller.get(), URL, 3, 7);
        assertTrue(apk.exists());
        assertEquals("content://com.zalvidor.bellebex.provider/external/Download/bellebex/game_st_3_7.apk",
                shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals(0, downloads().getRequestCount());

        signApk("0c0d");
        // An APK with a different signature is expected to be deleted and downloaded again, with
        // nothing installed.
        AppUpdateManager.getInstance().updateApp(controller.get(), URL, 3, 7);
        assertFalse(apk.exists());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(1, downloads().getRequestCount());
    }

    @Test
    public void routerOpensTheMainScreenWithTheCachedEngine() {
        STRouterUtil.getRouter().startSTMainActivity(controller.get());
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(STMainActivity.class.getName(), main.getComponent().getClassName());
        // The extra names the engine that DartSide.fresh cached, so the screen can use that
        // engine.
        assertEquals("bellebex_engine_id", main.getStringExtra("cached_engine_id"));
        // Building and destroying an activity from that intent checks that it can start with the
        // cached engine.
        Robolectric.buildActivity(STMainActivity.class, main).setup().destroy();
    }
}
