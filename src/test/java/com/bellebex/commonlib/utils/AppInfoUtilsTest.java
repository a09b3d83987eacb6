/*
 * Checks AppInfoUtils against Robolectric's package manager. The install checks look for a package
 * by name, while opening an app also needs a launcher activity, which is then started from the
 * application context in a new task.
 */
package com.bellebex.commonlib.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppInfoUtilsTest {

    @Test
    public void detectsAndOpensInstalledApps() {
        Application app = RuntimeEnvironment.getApplication();
        // A fresh Robolectric package manager has neither package, so both calls fail and no
        // activity starts.
        assertFalse(AppInfoUtils.WxInstalled(app));
        assertFalse(AppInfoUtils.openWx(app));
        assertNull(shadowOf(app).getNextStartedActivity());

        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        // A bare PackageInfo carrying only the package name counts as installed.
        pm.installPackage(wx);
        assertTrue(AppInfoUtils.WxInstalled(app));
        // Each check looks for its own package, so the other app still reads as absent.
        assertFalse(AppInfoUtils.QQInstalled(app));
        // installed, but without a launcher entry it cannot be opened
        assertFalse(AppInfoUtils.openWx(app));

        ComponentName launcher = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        pm.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // The MAIN and LAUNCHER filter makes this activity the package's launch entry.
        pm.addIntentFilterForActivity(launcher, filter);
        assertTrue(AppInfoUtils.openWx(app));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(launcher, started.getComponent());
        // NEW_TASK is required when an activity is started from a non-activity context such as the
        // application. Both flags are checked through a mask, so other flags may also be set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED,
                started.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED));
    }
}
