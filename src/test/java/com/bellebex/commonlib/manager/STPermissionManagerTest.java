/*
 * Exercises STPermissionManager, which checks a set list of permissions, asks for the missing ones
 * one at a time under request code 1, and runs its completion callback when none are left.
 * Robolectric shows no real prompt, so the tests call onRequestPermissionsResult by hand and grant
 * permissions on the shadow application. A denial leads to a dialog whose negative button asks
 * again, reports completion when everything was granted in the meantime, or opens a settings
 * screen when the system offers no rationale. The counter finished records how often the
 * completion callback has run.
 */
package com.bellebex.commonlib.manager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class STPermissionManagerTest {
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String AUDIO = Manifest.permission.RECORD_AUDIO;
    /**
     * One-element result arrays, matching a request for a single permission.
     */
    private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED};
    private static final int[] DENIED = {PackageManager.PERMISSION_DENIED};

    private Activity activity;
    private STPermissionManager manager;
    private int finished;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The lambda is the completion callback, and all it does is count.
        manager = new STPermissionManager(activity, () -> finished++);
    }

    private Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private String lastRequested() {
        // Asserts that each request uses code 1 and asks for exactly one permission, then returns
        // that permission.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(1, request.requestedPermissions.length);
        return request.requestedPermissions[0];
    }

    private static void click(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The button's handler can post work, so the main looper is idled before its effects are
        // checked.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void requestsMissingPermissionsOneByOneThenFinishes() {
        // With audio granted up front, the missing list holds phone before storage, and requests
        // follow that order.
        shadowOf(app()).grantPermissions(AUDIO);
        assertTrue(manager.hasPermissionsToApply());
        assertEquals(Arrays.asList(PHONE, STORAGE), manager.notGrantedPermissions);

        manager.requestPermissions();
        assertEquals(PHONE, lastRequested());

        // Granted on the shadow as well as in the result array, so the permission also reads as
        // granted on the next check.
        shadowOf(app()).grantPermissions(PHONE);
        manager.onRequestPermissionsResult(1, new String[]{PHONE}, GRANTED);
        assertEquals(Arrays.asList(STORAGE), manager.notGrantedPermissions);
        // A grant moves straight on to the next missing permission without reporting completion.
        assertEquals(STORAGE, lastRequested());
        assertEquals(0, finished);

        shadowOf(app()).grantPermissions(STORAGE);
        manager.onRequestPermissionsResult(1, new String[]{STORAGE}, GRANTED);
        // The last grant leaves nothing missing and runs the callback once.
        assertEquals(1, finished);

        // nothing missing: a fresh check is empty and a request reports completion at once
        assertFalse(manager.hasPermissionsToApply());
        manager.requestPermissions();
        assertEquals(2, finished);
    }

    @Test
    public void mismatchedResultsAreIgnored() {
        // Fills the missing list without requesting anything.
        manager.hasPermissionsToApply();
        // Two results for a single-permission request, and an empty result, are both expected to
        // be dropped: no dialog, no new request and no callback.
        manager.onRequestPermissionsResult(1, new String[]{PHONE, STORAGE}, DENIED);
        manager.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());
        assertEquals(0, finished);
    }

    @Test
    public void denialWithRationaleAsksAgain() {
        // A rationale is set for storage and audio only, so a phone denial takes the
        // permanent-denial path used in the settings test.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(AUDIO, true);
        manager.hasPermissionsToApply();
        // Denied while a rationale is available, the manager shows an explaining dialog instead of
        // requesting again at once.
        manager.onRequestPermissionsResult(1, new String[]{STORAGE}, DENIED);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.onBackPressed();   // only the button closes it
        assertTrue(dialog.isShowing());
        // The message names the storage permission that was denied.
        assertEquals("为了能正常进行游戏, 请开启访问存储空间权限",
                shadowOf(dialog).getMessage().toString());
        click(dialog);
        // Asking again starts from the first missing permission, phone, not from the one that was
        // denied.
        assertEquals(PHONE, lastRequested());

        // granted meanwhile: the same button finishes instead
        shadowOf(app()).grantPermissions(PHONE, STORAGE, AUDIO);
        // Every permission now reads as granted, so the dialog's button reports completion instead
        // of requesting.
        manager.onRequestPermissionsResult(1, new String[]{AUDIO}, DENIED);
        click(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(1, finished);
    }

    private void denyForGoodAndConfirm() {
        // Phone has no rationale set, so its denial counts as permanent, and confirming the dialog
        // leads to a settings screen.
        manager.hasPermissionsToApply();
        manager.onRequestPermissionsResult(1, new String[]{PHONE}, DENIED);
        click(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void permanentDenialOpensTheSettingsScreensInTurn() {
        // no vendor screen resolves: each attempt fails and the app-details screen opens last
        shadowOf(app()).checkActivities(true);
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        ComponentName details = new ComponentName("com.android.settings", "com.android.settings.Details");
        pm.addActivityIfNotPresent(details);
        // The filter lets the package-scheme app-details intent resolve to the fake settings
        // activity.
        IntentFilter filter = new IntentFilter("android.settings.APPLICATION_DETAILS_SETTINGS");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("package");
        pm.addIntentFilterForActivity(details, filter);

        // With checkActivities on, startActivity throws for an intent that nothing resolves, so
        // each absent vendor screen fails in turn and the app-details screen is reached last.
        denyForGoodAndConfirm();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", started.getAction());
        assertEquals(Uri.fromParts("package", activity.getPackageName(), null), started.getData());
        // Only the successful start is recorded; the failed attempts leave nothing behind.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // Huawei's permission manager comes before it
        ComponentName huawei = new ComponentName("com.huawei.systemmanager",
                "com.huawei.permissionmanager.ui.MainActivity");
        pm.addActivityIfNotPresent(huawei);
        denyForGoodAndConfirm();
        assertEquals(huawei, shadowOf(activity).getNextStartedActivity().getComponent());

        // an installed vivo (iQOO) security centre comes first of all
        ComponentName iqoo = new ComponentName("com.iqoo.secure", "com.iqoo.secure.Main");
        pm.addActivityIfNotPresent(iqoo);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(iqoo, launcher);
        denyForGoodAndConfirm();
        assertEquals(iqoo, shadowOf(activity).getNextStartedActivity().getComponent());
        // None of the three settings openings runs the completion callback.
        assertEquals(0, finished);
    }
}
