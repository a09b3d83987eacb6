/*
 * Holds a view together with the click listener meant for it, as a plain mutable holder whose two
 * fields stay null until set.
 */
package cc.quicklogin.sdk.ui;

import android.view.View;

public class ClickableView {

    private View view;
    private View.OnClickListener clickListener;

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
