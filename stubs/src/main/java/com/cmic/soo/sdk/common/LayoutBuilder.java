// Stand-in for China Mobile's login SDK view builder (com.cmic.soo.sdk.common.LayoutBuilder): the
// title bar of ClauseDialog, either wrapping the app's own layout or a plain bar with a back button
// and the title.
package com.cmic.soo.sdk.common;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class LayoutBuilder {
    public static RelativeLayout createTitleLayout(Context context, View customLayout, int layoutId,
                                                   int backId, String title, View.OnClickListener backListener) {
        RelativeLayout layout = new RelativeLayout(context);
        layout.setId(layoutId);
        if (customLayout != null) {
            layout.addView(customLayout);
            return layout;
        }
        int height = (int) (48 * context.getResources().getDisplayMetrics().density);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        layout.setBackgroundColor(Color.WHITE);
        TextView back = new TextView(context);
        back.setId(backId);
        back.setText("<");
        back.setTextSize(20);
        back.setTextColor(Color.BLACK);
        back.setPadding(height / 3, 0, height / 3, 0);
        back.setOnClickListener(backListener);
        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        back.setGravity(android.view.Gravity.CENTER_VERTICAL);
        layout.addView(back, backParams);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(17);
        titleView.setTextColor(Color.BLACK);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.addView(titleView, titleParams);
        return layout;
    }
}
