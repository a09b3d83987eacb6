/*
 * Shows a dialog with a title bar above a web view that loads a clause page. Nothing is built at
 * construction: on first call, show builds the window and title bar through setupWindow and
 * createContentView, then adds the web view beneath them with createWebView. The layout resource,
 * status bar color, light-status-bar choice and language all come from AuthnHelper's
 * AuthThemeConfig. The back control in either kind of title bar stops loading and cancels the
 * dialog, and dismiss also stops loading.
 */
package com.cmic.soo.sdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cmic.soo.sdk.AuthThemeConfig;
import com.cmic.soo.sdk.auth.AuthnHelper;
import com.cmic.soo.sdk.LanguageText;
import com.cmic.soo.sdk.common.ResourceHelper;
import com.cmic.soo.sdk.common.LayoutBuilder;

public class ClauseDialog extends Dialog {
	private String clauseUrl, clauseTitle;
	private LinearLayout contentLayout;
	private WebView webView;

	public ClauseDialog(Context context, int theme,
                        String title, String url) {
		super(context, theme);
		try {
			this.clauseTitle = title;
			this.clauseUrl = url;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * An empty or null title falls back to the default clause title for the configured language. A
	 * layout resource of -1 selects the built-in title bar with its own back listener. Any other
	 * value inflates that layout and wires a back listener only if the configured return view name
	 * is non-empty and the view is found. Exceptions are printed, and the layout built so far is
	 * returned.
	 */
	private ViewGroup createContentView() {
		try {
			contentLayout = new LinearLayout(getContext());
			contentLayout.setOrientation(LinearLayout.VERTICAL);
			contentLayout.setLayoutParams(new android.view.ViewGroup.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			AuthThemeConfig config = AuthnHelper.getInstance(null).getAuthThemeConfig();
			int clauseLayoutResID = config.getClauseLayoutResID();
			String returnBtnResName;
			String title;
			if (TextUtils.isEmpty(ClauseDialog.this.clauseTitle)) {
				title = LanguageText.DEFAULT_CLAUSE_TITLE[config.getAppLanguageType()];
			} else {
				title = ClauseDialog.this.clauseTitle;
			}
			if (clauseLayoutResID != -1) {
				View clauseLayout = getLayoutInflater().inflate(clauseLayoutResID, contentLayout, false);
				RelativeLayout layout = LayoutBuilder.createTitleLayout(getContext(), clauseLayout, 0x111111, 0, title, null);
				returnBtnResName = config.getClauseLayoutReturnID();
				if (!TextUtils.isEmpty(returnBtnResName)) {
					View returnButton = layout.findViewById(ResourceHelper.getId(getContext(), returnBtnResName));
					if (returnButton != null) {
						returnButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// webView is assigned later, in createWebView, but show creates it
								// before the dialog appears, so a click finds it set.
								webView.stopLoading();
								ClauseDialog.this.cancel();
							}
						});
					}
				}
				contentLayout.addView(layout);
			} else {
				RelativeLayout layout = LayoutBuilder.createTitleLayout(getContext(), null, 0x111111, 0x222222,
						title, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								webView.stopLoading();
								ClauseDialog.this.cancel();
							}
						});
				contentLayout.addView(layout);
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		return contentLayout;
	}

	/**
	 * Must run after createContentView, because it appends to contentLayout below the title bar.
	 */
	private void createWebView() {
		webView = new WebView(getContext());
		WebSettings settings = webView.getSettings();
		settings.setAllowFileAccess(false);
		settings.setAllowContentAccess(false);
		settings.setSavePassword(false);
		settings.setJavaScriptEnabled(true);
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		contentLayout.addView(webView,linearParams);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {// 防止webview远程代码执行漏洞。
			webView.removeJavascriptInterface("searchBoxJavaBridge_");
			webView.removeJavascriptInterface("accessibility");
			webView.removeJavascriptInterface("accessibilityTraversal");
		}
		// Every link the page follows is loaded in this same view; returning true keeps the system
		// from handling the URL elsewhere.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				webView.loadUrl(url);
				return true;
			}
		});
		webView.loadUrl(clauseUrl);
	}

	protected void setupWindow() {
		// requestWindowFeature must come before setContentView at the end of this method, or
		// Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
		AuthThemeConfig config = AuthnHelper.getInstance(null).getAuthThemeConfig();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// A status bar color of 0 leaves the system bars untouched; any other value is applied
			// to both the status and navigation bars.
			if (0 != config.getStatusBarColor()) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				getWindow().setStatusBarColor(config.getStatusBarColor());
				getWindow().setNavigationBarColor(config.getStatusBarColor());
			}
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (config.isLightColor()) {
				getWindow().getDecorView()
						.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

			} else {
				getWindow().getDecorView()
						.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
			}
		}
		setContentView(createContentView());
	}

	@Override
	public void dismiss() {
		super.dismiss();
		if (webView != null){
			webView.stopLoading();
		}
	}

	@Override
	public void show() {
		// Both null checks make setup happen only once, so showing the dialog again reuses the
		// same layout and loaded page.
		if (contentLayout == null){
			setupWindow();
		}
		if (webView == null){
			createWebView();
		}
		super.show();
	}
}
