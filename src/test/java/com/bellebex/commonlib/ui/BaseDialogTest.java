/*
 * Checks that BaseDialog shows as a full-screen, dimmed, focusable window with the navigation and
 * status bars hidden in sticky immersive mode. It must also ignore back, keep this look across a
 * dismiss and a new show, and hide the bars again when its window regains focus.
 */
package com.bellebex.commonlib.ui;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseDialogTest {

    private static void assertFullScreenDimmedImmersive(BaseDialog dialog) {
        assertTrue(dialog.isShowing());
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        DisplayMetrics metrics = dialog.getContext().getResources().getDisplayMetrics();
        // The window must match the display size in pixels instead of wrapping its content.
        assertEquals(metrics.widthPixels, lp.width);
        assertEquals(metrics.heightPixels, lp.height);
        assertEquals(0.6f, lp.dimAmount, 0.001f);
        assertEquals(WindowManager.LayoutParams.FLAG_DIM_BEHIND, lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // The not-focusable flag must be clear, so the dialog takes input and gets the focus
        // changes relied on below.
        assertEquals(0, lp.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // Masked with these three flags only, so other visibility bits the dialog sets do not
        // break the check.
        int hidden = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        assertEquals(hidden, dialog.getWindow().getDecorView().getSystemUiVisibility() & hidden);
    }

    @Test
    public void showsFullScreenDimmedWithoutNavigationAndNotCancelable() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BaseDialog dialog = new BaseDialog(activity, android.R.style.Theme_Dialog);
        dialog.setContentView(new View(activity));
        dialog.setDidMount();
        dialog.show();
        assertFullScreenDimmedImmersive(dialog);

        dialog.onBackPressed();
        assertTrue(dialog.isShowing());

        // shown again after a dismiss, it keeps its look
        dialog.dismiss();
        dialog.show();
        assertFullScreenDimmedImmersive(dialog);

        // the navigation bar is hidden again whenever the dialog regains focus
        dialog.getWindow().getDecorView().setSystemUiVisibility(0);
        dialog.onWindowFocusChanged(true);
        assertFullScreenDimmedImmersive(dialog);
    }
}
