/*
 * Shows a full-window dialog that loads the given URL in a WebView under a colored title bar with
 * a back button. The constructor only stores the URL, the colors and the back-icon choices, and
 * onCreate builds the views from them, so changing those fields affects only a dialog that has not
 * yet been created. The page's title and load progress come back through the chrome client into
 * the title text and progress bar, and tapping back dismisses the dialog.
 */
package cc.quicklogin.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.quicklogin.common.util.ColorUtils;
import cc.quicklogin.sdk.R;

public class PrivacyDialog extends Dialog {

    private WebView webView;
    private TextView titleView;
    private ProgressBar progressBar;
    private ImageView backButton;
    private String url;
    private RelativeLayout titleBar;
    private int bgColor;
    private int titleColor;
    private String backIconName;
    private Drawable backIcon;

    public PrivacyDialog(Context context, String url, int bgColor, String backIconName, Drawable backIcon, int titleColor) {
        super(context);
        this.url = url;
        this.bgColor = bgColor;
        this.backIconName = backIconName;
        this.backIcon = backIcon;
        this.titleColor = titleColor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_dialog_layout);

        webView = findViewById(R.id.webview);
        titleView = findViewById(R.id.title);
        titleView.setTextColor(ColorUtils.getColor(getContext(), titleColor));
        progressBar = findViewById(R.id.progressBar);
        backButton = findViewById(R.id.back);
        titleBar = findViewById(R.id.privacy_rl);
        titleBar.setBackgroundColor(ColorUtils.getColor(getContext(), bgColor));

        // A supplied drawable wins; otherwise the icon is looked up by name among the app's
        // drawable resources, and getIdentifier returns 0 when no drawable of that name exists.
        if (null != backIcon) {
            backButton.setImageDrawable(backIcon);
        } else {
            int backIconId = getContext().getResources().getIdentifier(backIconName, "drawable", getContext().getPackageName());
            backButton.setImageResource(backIconId);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // JavaScript is enabled before loadUrl so the first page runs with it on; DOM storage is
        // set only after loadUrl has been called.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
        webView.getSettings().setDomStorageEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the new URL in this same view and returning true keeps every link
                // navigation inside the dialog instead of handing it to an external browser.
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress runs from 0 to 100; at 100 the page has finished, so the bar is hidden,
                // and any lower value shows the bar again at that percentage.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    //显示进度条
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                titleView.setText(title);
            }
        });
        // A transparent window background plus MATCH_PARENT on both axes makes the dialog fill the
        // screen, replacing the default dialog window background around the layout.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
