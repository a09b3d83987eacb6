/*
 * Base dialog that can never be cancelled and keeps the navigation and status bars hidden while
 * shown. show() hides the bars while the window is briefly unfocusable, and onWindowFocusChanged
 * hides them again whenever focus returns. Subclasses may call setDidMount to stretch the window
 * to the full display size and dim what lies behind it.
 */
package com.bellebex.commonlib.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

public class BaseDialog extends Dialog {

    public Context context;
    public BaseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside touches won't dismiss it; it closes only through code.
        setCancelable(false);

    }

    /**
     * FLAG_NOT_FOCUSABLE makes the window unfocusable while shown, so the navigation bar can be
     * hidden before the dialog takes focus; the flag is then cleared so the dialog can receive input.
     */
    @Override
    public void show() {
        // 给页面增加上不可聚焦属性，执行show后立即移除
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        hideNavigationBar();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Sizes the window to the display metrics in pixels, so a 1080x2340 display gives a 1080x2340
     * window, and dims the background at 0.6.
     */
    protected void setDidMount() {

        // 窗口铺满屏幕，并设置背景变暗
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        lp.width = metrics.widthPixels;
        lp.height = metrics.heightPixels;

        lp.dimAmount = 0.6f;  // 背景变暗的程度

        window.setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // When focus returns, for example after a system dialog or a swipe, the bars may be
        // showing, so they are hidden again here.
        if(hasFocus) {
            hideNavigationBar();
        }
    }

    public void hideNavigationBar() {
        // 隐藏虚拟按键，并且全屏
        int uiOptions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                : View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }
}
