/*
 * Keeps an activity in sticky immersive full-screen mode. The owning activity forwards its
 * window-focus changes here, and each time focus comes back the status and navigation bars are
 * hidden again.
 */
package com.bellebex.commonlib.utils;

import android.app.Activity;
import android.view.View;

/**
 * 隐藏虚拟按键（导航栏），并且全屏；窗口重新获得焦点时再次隐藏
 */
public class NavigationBar {
    private final Activity activity;

    public NavigationBar(Activity activity) {
        this.activity = activity;
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        // Acts only on gaining focus; losing focus leaves the current flags as they are.
        if (hasFocus) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}
