package cc.quicklogin.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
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
    private TextView title;
    private ProgressBar progressBar2;
    private ImageView back;
    private RelativeLayout privacy_rl;
    private String url;
    private Drawable backIcon;
    private String backIconName;
    private int bgColor;
    private int titleColor;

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

        webView = (WebView) findViewById(R.id.webview);
        title = (TextView) findViewById(R.id.title);
        title.setTextColor(ColorUtils.getColor(getContext(), titleColor));
        progressBar2 = (ProgressBar) findViewById(R.id.progressBar);
        back = (ImageView) findViewById(R.id.back);
        privacy_rl = (RelativeLayout) findViewById(R.id.privacy_rl);

        // bgColor and titleColor are passed through ColorUtils with the dialog's context, not used
        // as raw colour values.
        privacy_rl.setBackgroundColor(ColorUtils.getColor(getContext(), bgColor));

        // A given drawable takes precedence; otherwise the icon is looked up by name among this
        // package's drawables, and an unknown name yields id 0.
        if (this.backIcon != null) {
            back.setImageDrawable(backIcon);
        } else {
            // getIdentifier returns 0 when no drawable has this name.
            int back_id = getContext().getResources().getIdentifier(backIconName,
                    "drawable", getContext().getPackageName());
            back.setImageResource(back_id);
        }
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // JavaScript is enabled before loading, but DOM storage is set only after loadUrl has been
        // called.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
        webView.getSettings().setDomStorageEnabled(true);
        // Every link is reloaded inside this same WebView, so navigation never leaves the dialog
        // for an external browser.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is hidden only at exactly 100; any lower value shows it again with that
                // progress.
                if (newProgress == 100) {
                    progressBar2.setVisibility(View.GONE);//加载完网页进度条消失
                } else {
                    progressBar2.setVisibility(View.VISIBLE);//开始加载网页时显示进度条
                    progressBar2.setProgress(newProgress);//设置进度值
                }
            }
            @Override
            public void onReceivedTitle(WebView webView, String s) {
                title.setText(s);
            }
        });
        // A transparent window background and full-screen layout let the layout's own background
        // fill the whole screen.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }
}
