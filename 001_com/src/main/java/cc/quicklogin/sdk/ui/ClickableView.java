package cc.quicklogin.sdk.ui;

import android.view.View;

/**
 * Holds a view together with its click listener; both may be null until set.
 */
public class ClickableView {
    private View view;
    private View.OnClickListener clickListener;

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }
}
