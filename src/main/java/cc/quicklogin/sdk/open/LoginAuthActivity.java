/*
 * Builds a one-tap phone-number login screen entirely in code and styles it from the AuthUIConfig
 * returned by SdkInstance. onCreate sets the system bars, hands the launching intent to initData,
 * and registers a local receiver. initData takes the number and operator wording from the intent's
 * extras, decides the orientation, and calls initContentView. initContentView clears the
 * persistent containers, rebuilds every section, and positions each one through addView, which
 * turns dp offsets into RelativeLayout margins and alignment rules. Integer.MIN_VALUE stands for
 * an unset value throughout, and every user action or error is reported as a MAIN_ACTION broadcast
 * with an integer code.
 */
package cc.quicklogin.sdk.open;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cc.quicklogin.common.util.ColorUtils;
import cc.quicklogin.common.util.DeviceInfo;
import cc.quicklogin.sdk.R;
import cc.quicklogin.sdk.ui.ClickableView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import cc.quicklogin.sdk.ui.PrivacyDialog;
import cc.quicklogin.sdk.ui.SdkInstance;

import java.util.List;
import java.util.Locale;

/**
 * Login screen built entirely in code from the shared AuthUIConfig. It talks to the rest of the
 * SDK only through LocalBroadcastManager: it listens on LOGIN_ACTION and reports on MAIN_ACTION with an
 * integer "code" extra.
 */
public class LoginAuthActivity extends Activity {
    /**
     * The phone number shown in the number view. initData overwrites it from the "mobile" extra
     * whenever it gets a non-null intent, so a later 50108 broadcast replaces it before the layout
     * is rebuilt.
     */
    private String mobile;
    /**
     * operator, operatorPrivacyName and operatorPrivacyUrl start with the same values as the CU
     * branch in initData. An operatorType that matches none of the three branches therefore keeps
     * whatever these fields already hold: the CU values on the first call, or the previous
     * operator's values after a refresh.
     */
    private String operator = "中国联通";
    private String operatorPrivacyName = "联通统一认证服务条款";
    private String operatorPrivacyUrl = "https://opencloud.wostore.cn/authz/resource/html/disclaimer.html?fromsdk=true";
    /**
     * Kept in a field so that onDestroy can unregister the same instance that onCreate registered.
     */
    private BroadcastReceiver broadcastReceiver;
    /**
     * Defaults used when the config returns NOT_SETTING_VALUE. The text sizes go to setTextSize,
     * and the padding and height values go to dpToPx. Most of them are shrunk in landscape by
     * formatValueWithOrientation before use.
     */
    public static final int LOGO_PADDING_DEFAULT = 0;
    public static final int NUMBER_SIZE_DEFAULT = 22;
    /**
     * Used both as the toolbar height in dp and as the default login button height.
     */
    public static final int LOGIN_HEIGHT_DEFAULT = 48;
    public static final int LOGIN_TEXT_SIZE_DEFAULT = 16;
    public static final int SLOGAN_TEXT_SIZE_DEFAULT = 12;
    public static final int OTHER_TEXT_SIZE_DEFAULT = 14;
    /**
     * Unlike the other text defaults, this one is applied to the privacy text without any
     * landscape scaling.
     */
    public static final int PRIVACY_TEXT_SIZE_DEFAULT = 11;
    /**
     * Offset in dp from the top and right edges, applied to the dialog close button only when all
     * four of its configured offsets are unset.
     */
    public static final int NAV_CLOSE_PADDING_DEFAULT = 12;
    /**
     * Sentinel for an unset config value. It is distinct from MATCH_PARENT (-1) and WRAP_CONTENT
     * (-2), which convertWidthHeight passes through as real layout sizes, and addView treats it as
     * "no offset on this side".
     */
    public static final int NOT_SETTING_VALUE = Integer.MIN_VALUE;
    /**
     * These four containers survive rebuilds. initContentView empties and refills them instead of
     * creating new ones, so a rebuild after a rotation or a 50108 broadcast reuses the same
     * objects.
     */
    private RelativeLayout rootView;
    private ScrollView scrollView;
    private RelativeLayout contentView;
    private RelativeLayout progressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSystemUI(SdkInstance.getInstance().getUiConfig().isStatusBarLight());
        initData(getIntent());
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, final Intent intent) {
                if (intent != null) {
                    // A broadcast without a "code" extra yields -1 and matches no case, so it is
                    // ignored. Only 50101 and 50108 have any effect.
                    switch (intent.getIntExtra("code", -1)) {
                        case 50101:
                            // Both handled codes touch the activity's window or views, so the work
                            // is posted with runOnUiThread rather than done directly in onReceive.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            });
                            break;
                        case 50108:
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Re-runs initData with the broadcast's own intent. Its
                                    // "mobile" and "operatorType" extras replace the current ones,
                                    // and the whole layout is rebuilt from scratch.
                                    initData(intent);
                                }
                            });
                            break;
                    }
                }
            }
        };
        // The filter holds only LOGIN_ACTION. The MAIN_ACTION broadcasts this activity sends are
        // never delivered back to this receiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cc.bitlib.quicklogin.LOGIN_ACTION");
        // Registered on the SDK context's LocalBroadcastManager and removed in onDestroy. The
        // registration must stay paired with that unregister, or the receiver outlives the
        // activity.
        LocalBroadcastManager.getInstance(SdkInstance.getInstance().getContext()).registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * Reads the extras, chooses the operator name, terms title and URL, and closes the screen when
     * no number is present. It then decides landscape and rebuilds the layout. A null intent skips
     * the extras entirely, so the previous mobile and operator values stay in use.
     */
    private void initData(Intent intent) {
        if (intent != null) {
            mobile = intent.getStringExtra("mobile");
            String operatorType = intent.getStringExtra("operatorType");
            // operatorType is lower-cased with the default locale before each comparison with an
            // OperatorType name. The branches are tried in the order CM, CU, CT.
            if (OperatorType.CM.getName().equals(operatorType.toLowerCase(Locale.getDefault()))) {
                operator = "中国移动";
                operatorPrivacyName = "中国移动认证服务条款";
                operatorPrivacyUrl = "https://wap.cmpassport.com/resources/html/contract.html";
            } else if (OperatorType.CU.getName().equals(operatorType.toLowerCase(Locale.getDefault()))) {
                operator = "中国联通";
                operatorPrivacyName = "联通统一认证服务条款";
                operatorPrivacyUrl = "https://opencloud.wostore.cn/authz/resource/html/disclaimer.html?fromsdk=true";
            } else if (OperatorType.CT.getName().equals(operatorType.toLowerCase(Locale.getDefault()))) {
                operator = "中国电信";
                operatorPrivacyName = "天翼账号服务与隐私协议";
                operatorPrivacyUrl = "https://e.189.cn/sdk/agreement/detail.do?hidetop=true";
            }
        }
        // finish() only schedules the close, so the orientation check and initContentView below
        // still run for an empty number.
        if (TextUtils.isEmpty(mobile)) {
            finish();
        }
        boolean isLand;
        // An explicitly requested landscape orientation wins. Otherwise the current display size
        // decides: for example, 2340x1080 pixels gives true and 1080x2340 gives false.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
            isLand = true;
        } else {
            WindowManager windowManager = getWindowManager();
            DisplayMetrics outMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(outMetrics);
            isLand = outMetrics.widthPixels > outMetrics.heightPixels;
        }
        initContentView(isLand);
    }

    /**
     * Rebuilds the entire screen. It sizes the dialog window, checks for colour clashes, then
     * creates the toolbar, logo, number, slogan, loading, login, switch and privacy sections, plus
     * any custom views. It positions them with addView and installs rootView as the content.
     * Because it runs from initData and from onConfigurationChanged, it must tolerate being called
     * repeatedly on the same activity.
     */
    private void initContentView(boolean isOrientationLandscape) {
        initDialog();
        final AuthUIConfig authUIConfig = SdkInstance.getInstance().getUiConfig();
        // Each of the four foreground colours is resolved and compared with the resolved
        // background colour. For example, a number colour and a background colour that both
        // resolve to white make isColorSame true. That sends code 50107 and asks the activity to
        // finish.
        boolean isColorSame = ColorUtils.getColor(this, authUIConfig.getNumberColor()) == ColorUtils.getColor(this, authUIConfig.getBackgroundColor())
                || ColorUtils.getColor(this, authUIConfig.getSloganTextColor()) == ColorUtils.getColor(this, authUIConfig.getBackgroundColor())
                || ColorUtils.getColor(this, authUIConfig.getPrivacyColor()) == ColorUtils.getColor(this, authUIConfig.getBackgroundColor())
                || ColorUtils.getColor(this, authUIConfig.getBaseColor()) == ColorUtils.getColor(this, authUIConfig.getBackgroundColor());
        if (isColorSame) {
            colorSameError();
            finish();
        }
        // 背景
        if (rootView == null) {
            // The first call creates rootView. Later calls strip its children so the sections
            // below can be added again without an "already has a parent" conflict.
            rootView = new RelativeLayout(this);
        } else {
            rootView.removeAllViews();
        }
        // Background precedence is a configured Drawable, then a drawable resource named by the
        // path, then the background colour. getIdentifier returns 0 when the host package has no
        // drawable of that name.
        if (authUIConfig.getBackgroundImgDrawable() != null) {
            // View.setBackground exists only from API 16. Older devices use the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                rootView.setBackground(authUIConfig.getBackgroundImgDrawable());
            } else {
                rootView.setBackgroundDrawable(authUIConfig.getBackgroundImgDrawable());
            }
        } else if (!TextUtils.isEmpty(authUIConfig.getBackgroundImgPath())) {
            int resId = getResources()
                    .getIdentifier(authUIConfig.getBackgroundImgPath(), "drawable", getPackageName());
            rootView.setBackgroundResource(resId);
        } else {
            rootView.setBackgroundColor(ColorUtils.getColor(this, authUIConfig.getBackgroundColor()));
        }
        RelativeLayout.LayoutParams rootViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Both bar colours are reapplied on every rebuild, so a rotation keeps them in sync with
        // the config.
        setStatusBarColor(authUIConfig.getStatusBarColor());
        setNavigationBarColor(authUIConfig);
        // 导航栏
        RelativeLayout toolbarView = new RelativeLayout(this);
        toolbarView.setId(R.id.quick_login_toolbar_view);
        // The toolbar is LOGIN_HEIGHT_DEFAULT dp tall and is pushed down by the status bar height.
        // This is needed because initSystemUI lets the layout extend under the status bar. In
        // dialog mode getStatusBarHeight returns 0, so there is no margin.
        int toolbarHeight = DeviceInfo.getInstance(getApplicationContext()).dpToPx(this, LOGIN_HEIGHT_DEFAULT);
        RelativeLayout.LayoutParams toolbarViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, toolbarHeight);
        toolbarViewLayoutParams.setMargins(0, getStatusBarHeight(), 0, 0);
        // 导航栏背景
        toolbarView.setBackgroundColor(authUIConfig.isNavTransparent() ? Color.TRANSPARENT : ColorUtils.getColor(this, authUIConfig.getNavColor()));
        // 导航栏文字
        TextView toolbarTitleView = new TextView(this);
        RelativeLayout.LayoutParams toolbarTitleViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        toolbarTitleViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        toolbarTitleView.setText(authUIConfig.getNavText());
        toolbarTitleView.setTextSize(authUIConfig.getNavTextSize());
        toolbarTitleView.setTextColor(ColorUtils.getColor(this, authUIConfig.getNavTextColor()));

        // 导航栏返回按钮
        ImageView navBackView = new ImageView(this);
        // Unset width or height falls back to WRAP_CONTENT before the dp conversion. These params
        // are replaced later by the addView call that positions the button.
        RelativeLayout.LayoutParams navBackLayoutParams = new RelativeLayout.LayoutParams(convertDpToPixels(this,
                authUIConfig.getNavBackWidth(), RelativeLayout.LayoutParams.WRAP_CONTENT), convertDpToPixels(this,
                authUIConfig.getNavBackHeight(), RelativeLayout.LayoutParams.WRAP_CONTENT));
        // 导航栏返回按钮图片
        if (authUIConfig.getNavBackImgDrawable() != null) {
            navBackView.setImageDrawable(authUIConfig.getNavBackImgDrawable());
        } else {
            String navBackImgPath = authUIConfig.getNavBackImgPath();
            if (authUIConfig.isDialog()
                    && TextUtils.equals(navBackImgPath, "quick_login_back")) {
                navBackImgPath = "quick_login_back";
            }
            // The back icon is looked up by name among the host package's drawables, and this
            // happens only when no Drawable is configured.
            int backResId = getResources()
                    .getIdentifier(navBackImgPath, "drawable", getPackageName());
            navBackView.setImageResource(backResId);
        }
        // 导航栏返回按钮显示或隐藏
        navBackView.setVisibility(authUIConfig.isNavBackHidden() ? View.GONE : View.VISIBLE);
        // The back button reports cancellation with code 50102 before closing. The system back key
        // reaches the same report through onBackPressed.
        navBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelByUser();
                finish();
            }
        });

        toolbarView.addView(toolbarTitleView, toolbarTitleViewLayoutParams);
        // 导航栏显示或隐藏
        toolbarView.setVisibility(authUIConfig.isNavHidden() ? View.GONE : View.VISIBLE);

        if (scrollView == null) {
            // setFillViewport below makes contentView stretch to at least the visible height.
            // Without it, the centring and bottom alignment rules set in addView would be measured
            // against wrapped content instead of the screen area.
            scrollView = new ScrollView(this);
            scrollView.setVerticalScrollBarEnabled(false);
        } else {
            scrollView.removeAllViews();
        }
        scrollView.setFillViewport(true);
        RelativeLayout.LayoutParams scrollViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        if (contentView == null) {
            contentView = new RelativeLayout(this);
        } else {
            contentView.removeAllViews();
        }
        RelativeLayout logoView = new RelativeLayout(this);
        logoView.setId(R.id.quick_login_logo_view);
        RelativeLayout.LayoutParams logoViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // 应用logo
        int logoPaddingTop = authUIConfig.getLogoPaddingTop();
        // An unset logo padding becomes LOGO_PADDING_DEFAULT, which is 0. Scaling 0 by 0.5 leaves
        // 0, so either orientation yields no padding.
        if (logoPaddingTop == NOT_SETTING_VALUE) {
            logoPaddingTop = formatValueWithOrientation(isOrientationLandscape, LOGO_PADDING_DEFAULT, 0.5f);
        }
        int logoPaddingBottom = authUIConfig.getLogoPaddingBottom();
        if (logoPaddingBottom == NOT_SETTING_VALUE) {
            logoPaddingBottom = formatValueWithOrientation(isOrientationLandscape, LOGO_PADDING_DEFAULT, 0.5f);
        }
        logoView.setPadding(0,
                DeviceInfo.getInstance(getApplicationContext()).dpToPx(this, logoPaddingTop), 0,
                DeviceInfo.getInstance(getApplicationContext()).dpToPx(this, logoPaddingBottom));
        ImageView appLogoView = new ImageView(this);
        // A positive configured size is converted from dp. Otherwise landscape uses a fixed 60 dp
        // so the logo cannot crowd the shorter screen, and portrait wraps the image.
        int logoWidth = authUIConfig.getLogoWidth() > 0
                ? DeviceInfo.getInstance(getApplicationContext()).dpToPx(this, authUIConfig.getLogoWidth())
                : (isOrientationLandscape ? DeviceInfo.getInstance(getApplicationContext()).dpToPx(this, 60) : RelativeLayout.LayoutParams.WRAP_CONTENT);
        int logoHeight = authUIConfig.getLogoHeight() > 0
                ? DeviceInfo.getInstance(getApplicationContext()).dpToPx(this, authUIConfig.getLogoHeight())
                : (isOrientationLandscape ? DeviceInfo.getInstance(getApplicationContext()).dpToPx(this, 60) : RelativeLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams appLogoViewLayoutParams = new RelativeLayout.LayoutParams(logoWidth, logoHeight);
        if (authUIConfig.getLogoImgDrawable() != null) {
            appLogoView.setImageDrawable(authUIConfig.getLogoImgDrawable());
        } else {
            if (!TextUtils.isEmpty(authUIConfig.getLogoImgPath())) {
                int logoResId = getResources()
                        .getIdentifier(authUIConfig.getLogoImgPath(), "drawable", getPackageName());
                appLogoView.setImageResource(logoResId);
            }
        }
        // 应用logo显示或隐藏
        appLogoView.setVisibility(authUIConfig.isLogoHidden() ? View.GONE : View.VISIBLE);
        logoView.addView(appLogoView, appLogoViewLayoutParams);

        // 手机号
        RelativeLayout phoneView = new RelativeLayout(this);
        phoneView.setId(R.id.quick_login_phone_view);
        RelativeLayout.LayoutParams phoneViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        TextView phoneTextView = new TextView(this);
        // The number view keeps its own size only when a positive width or height is configured;
        // zero or any negative value falls back to WRAP_CONTENT.
        int phoneWidth = authUIConfig.getNumberWidth() > 0
                ? DeviceInfo.getInstance(getApplicationContext()).dpToPx(this, authUIConfig.getNumberWidth())
                : RelativeLayout.LayoutParams.WRAP_CONTENT;
        int phoneHeight = authUIConfig.getNumberHeight() > 0
                ? DeviceInfo.getInstance(getApplicationContext()).dpToPx(this, authUIConfig.getNumberHeight())
                : RelativeLayout.LayoutParams.WRAP_CONTENT;
        RelativeLayout.LayoutParams phoneTextViewLayoutParams = new RelativeLayout.LayoutParams(phoneWidth, phoneHeight);
        phoneTextView.setText(mobile);
        phoneTextView.setTextColor(ColorUtils.getColor(this, authUIConfig.getNumberColor()));
        int mobileSize = authUIConfig.getNumberSize();
        if (mobileSize == NOT_SETTING_VALUE) {
            // An unset number size is 22 in portrait. In landscape it is (int)(22 × 0.75) = 16,
            // because the cast drops the .5.
            mobileSize = formatValueWithOrientation(isOrientationLandscape, NUMBER_SIZE_DEFAULT, 0.75f);
        }
        phoneTextView.setTextSize(mobileSize);
        phoneView.addView(phoneTextView, phoneTextViewLayoutParams);

        // 宣传语，slogan
        RelativeLayout sloganView = new RelativeLayout(this);
        sloganView.setId(R.id.quick_login_slogan_view);
        RelativeLayout.LayoutParams sloganViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        TextView sloganTextView = new TextView(this);
        RelativeLayout.LayoutParams sloganTextViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The slogan is formatted around the operator field, so it follows whichever branch
        // initData chose.
        sloganTextView.setText(String.format("%s提供认证服务", operator));
        sloganTextView.setTextColor(ColorUtils.getColor(this, authUIConfig.getSloganTextColor()));
        int sloganSize = authUIConfig.getSloganSize();
        if (sloganSize == NOT_SETTING_VALUE) {
            // An unset slogan size is 12 in portrait and (int)(12 × 0.75) = 9 in landscape.
            sloganSize = formatValueWithOrientation(isOrientationLandscape, SLOGAN_TEXT_SIZE_DEFAULT, 0.75f);
        }
        sloganTextView.setTextSize(sloganSize);
        if (authUIConfig.getSloganPaintFlags() != null) {
            // The configured flags are OR-ed into the current ones, so they add to the TextView's
            // default paint flags instead of replacing them.
            sloganTextView.setPaintFlags(sloganTextView.getPaintFlags() | authUIConfig.getSloganPaintFlags());
        }
        sloganView.addView(sloganTextView, sloganTextViewLayoutParams);

        // loading视图
        if (progressView == null) {
            // progressView persists across rebuilds and is reset to GONE on each one. It is added
            // to contentView last, so it draws above the login section.
            progressView = new RelativeLayout(this);
        } else {
            progressView.removeAllViews();
        }
        progressView.setId(R.id.quick_login_progress_view);
        progressView.setVisibility(View.GONE);
        progressView.bringToFront();
        RelativeLayout.LayoutParams progressViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams progressBarLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        progressBarLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Without a custom view, a stock ProgressBar is used. Its tint is set only on API 21 and
        // above, where setIndeterminateTintList exists.
        if (authUIConfig.getLoadingView() == null) {
            ProgressBar loadingView = new ProgressBar(this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                loadingView.setIndeterminateTintList(ColorStateList.valueOf(ColorUtils.getColor(this, R.color.nav_bg)));
            }
            progressView.addView(loadingView, progressBarLayoutParams);
        } else {
            // 自定义loading视图
            progressViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            View customLoadingView = authUIConfig.getLoadingView();
            // A view can have only one parent, and addView throws if the view is still attached
            // elsewhere. So the custom loading view is detached from wherever it currently sits
            // before it is re-added.
            if (customLoadingView.getParent() != null) {
                ((RelativeLayout) customLoadingView.getParent()).removeView(customLoadingView);
            }
            progressView.addView(customLoadingView, progressBarLayoutParams);
        }

        RelativeLayout loginView = new RelativeLayout(this);
        loginView.setId(R.id.quick_login_login_view);
        // 登录按钮
        RelativeLayout.LayoutParams loginViewLayoutParams = new RelativeLayout.LayoutParams(
                convertWidthHeight(this, authUIConfig.getLogBtnWidth(), NOT_SETTING_VALUE, isOrientationLandscape, 1f),
                convertWidthHeight(this, authUIConfig.getLogBtnHeight(), LOGIN_HEIGHT_DEFAULT, isOrientationLandscape, 0.85f));
        final Button loginButton = new Button(this);
        loginButton.setId(R.id.quick_login_login_btn);
        RelativeLayout.LayoutParams loginButtonLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        loginButtonLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // 登录按钮背景
        if (authUIConfig.getLogBtnBackgroundDrawable() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                loginButton.setBackground(authUIConfig.getLogBtnBackgroundDrawable());
            } else {
                loginButton.setBackgroundDrawable(authUIConfig.getLogBtnBackgroundDrawable());
            }
        } else {
            int loginBgResId = getResources()
                    .getIdentifier(authUIConfig.getLogBtnBackgroundPath(), "drawable", getPackageName());
            loginButton.setBackgroundResource(loginBgResId);
        }
        loginButton.setText(authUIConfig.getLogBtnText());
        int logBtnTextSize = authUIConfig.getLogBtnTextSize();
        if (logBtnTextSize == NOT_SETTING_VALUE) {
            // An unset button text size is 16 in portrait and 12 in landscape.
            logBtnTextSize = formatValueWithOrientation(isOrientationLandscape, LOGIN_TEXT_SIZE_DEFAULT, 0.75f);
        }
        loginButton.setTextSize(logBtnTextSize);
        loginButton.setTextColor(ColorUtils.getColor(this, authUIConfig.getLogBtnTextColor()));
        // The SIM check runs first and, on failure, reports 50106 without touching the checkbox.
        // With the terms checkbox ticked, the button is disabled against repeat taps, the optional
        // app clicker runs, and 50104 is broadcast. The disabled state lasts until the next
        // rebuild creates a new Button.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!DeviceInfo.getInstance(getApplicationContext()).isSimReady()) {
                    simCardError();
                    return;
                }
                // Looks up the checkbox by its id in the current content view. That is the
                // checkbox created further down in this method, which setContentView installs
                // before any click can happen.
                CheckBox checkBox = findViewById(R.id.quick_login_privacy_checkbox);
                if (checkBox.isChecked()) {
                    loginButton.setEnabled(false);
                    if (authUIConfig.getLoginClicker() != null) {
                        authUIConfig.getLoginClicker().onClick(v);
                    }
                    Intent intent = new Intent();
                    intent.setAction("cc.bitlib.quicklogin.MAIN_ACTION");
                    intent.putExtra("code", 50104);
                    LocalBroadcastManager.getInstance(SdkInstance.getInstance().getContext()).sendBroadcast(intent);
                } else {
                    // The toast is built on the SDK context. A configured duration of 0 maps to
                    // LENGTH_SHORT and any other value to LENGTH_LONG. Gravity and margins are
                    // applied only when configured, and setText replaces the placeholder text with
                    // the configured unchecked message.
                    Toast toast = Toast.makeText(SdkInstance.getInstance().getContext(), "请先同意条款", Toast.LENGTH_SHORT);
                    toast.setDuration(authUIConfig.getToastDuration() == 0 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
                    if (authUIConfig.getToastGravity() != null) {
                        toast.setGravity(authUIConfig.getToastGravity(),
                                authUIConfig.getToastXOffset(),
                                authUIConfig.getToastYOffset());
                    }
                    if (authUIConfig.getToastHorizontalMargin() != null) {
                        toast.setMargin(authUIConfig.getToastHorizontalMargin(),
                                authUIConfig.getToastVerticalMargin());
                    }
                    toast.setText(authUIConfig.getUncheckToastText());
                    toast.show();
                }
            }
        });
        loginView.addView(loginButton, loginButtonLayoutParams);

        // 其他登录按钮
        RelativeLayout otherLoginView = new RelativeLayout(this);
        otherLoginView.setId(R.id.quick_login_other_view);
        RelativeLayout.LayoutParams otherLoginViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        final TextView otherLoginButton = new TextView(this);
        RelativeLayout.LayoutParams otherLoginButtonLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        otherLoginButtonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        otherLoginButton.setText(authUIConfig.getSwitchText());
        otherLoginButton.setTextColor(ColorUtils.getColor(this, authUIConfig.getSwitchTextColor()));
        // The switch action runs the optional clicker with the switch TextView itself, broadcasts
        // 50103, and closes the screen.
        otherLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (authUIConfig.getSwitchClicker() != null) {
                    authUIConfig.getSwitchClicker().onClick(otherLoginButton);
                }
                Intent intent = new Intent();
                intent.setAction("cc.bitlib.quicklogin.MAIN_ACTION");
                intent.putExtra("code", 50103);
                LocalBroadcastManager.getInstance(SdkInstance.getInstance().getContext()).sendBroadcast(intent);
                finish();
            }
        });
        int switchTextSize = authUIConfig.getSwitchTextSize();
        if (switchTextSize == NOT_SETTING_VALUE) {
            // An unset switch text size is 14 in portrait and (int)(14 × 0.75) = 10 in landscape.
            switchTextSize = formatValueWithOrientation(isOrientationLandscape, OTHER_TEXT_SIZE_DEFAULT, 0.75f);
        }
        otherLoginButton.setTextSize(switchTextSize);
        // 其他登录按钮显示或隐藏
        otherLoginButton.setVisibility(authUIConfig.isSwitchHidden() ? View.GONE : View.VISIBLE);
        otherLoginView.addView(otherLoginButton, otherLoginButtonLayoutParams);

        RelativeLayout privacyView = new RelativeLayout(this);
        privacyView.setId(R.id.quick_login_privacy_view);
        RelativeLayout.LayoutParams privacyViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        privacyViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // 协议选择框
        CheckBox privacyCheckBox = new CheckBox(this);
        privacyCheckBox.setId(R.id.quick_login_privacy_checkbox);
        int checkboxResId = getResources().getIdentifier(authUIConfig.getCheckboxDrawable(), "drawable", getPackageName());
        // The checkbox image is looked up by name among the host package's drawables but is loaded
        // through the SDK context.
        privacyCheckBox.setButtonDrawable(ColorUtils.getDrawable(SdkInstance.getInstance().getContext(), checkboxResId));
        RelativeLayout.LayoutParams privacyCheckBoxLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The checkbox is top-aligned with the terms text. Adding the bottom alignment as well
        // stretches it to the text's full height, which centres it against multi-line terms.
        privacyCheckBoxLayoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.quick_login_privacy_textview);
        if (authUIConfig.isCheckboxCenter()) {
            privacyCheckBoxLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.quick_login_privacy_textview);
        }
        // 隐藏协议选择框
        if (authUIConfig.isCheckboxHidden()) {
            // A hidden checkbox is forced to checked, so the login click passes the isChecked test
            // without any user action.
            privacyCheckBox.setChecked(true);
            privacyCheckBox.setVisibility(View.GONE);
        } else {
            privacyCheckBox.setVisibility(View.VISIBLE);
            privacyCheckBox.setChecked(authUIConfig.isCheckboxChecked());
        }

        final TextView privacyTextView = new TextView(this);
        privacyTextView.setId(R.id.quick_login_privacy_textview);

        // This size is provisional. The configured or default privacy size replaces it further
        // down.
        privacyTextView.setTextSize(10);
        privacyTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        privacyTextView.setPadding(DeviceInfo.getInstance(getApplicationContext()).dpToPx(this, 2), 0, 0, 0);
        RelativeLayout.LayoutParams privacyTextViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        privacyTextViewLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.quick_login_privacy_checkbox);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // Each document name is wrapped in the two bracket characters. A length above 2 therefore
        // means the name between them is non-empty: an empty name gives a 2-character string, and
        // its clause and span are left out.
        final String operatorPrivacy = "《" + operatorPrivacyName + "》";
        final String appPrivacy1 = "《" + authUIConfig.getPrivacyOneName() + "》";
        final String appPrivacy2 = "《" + authUIConfig.getPrivacyTwoName() + "》";
        String firstDecorator = authUIConfig.getFirstDecorator();
        String secondDecorator = authUIConfig.getSecondDecorator();
        String thirdDecorator = authUIConfig.getThirdDecorator();
        String fourthDecorator = authUIConfig.getFourthDecorator();
        String appClause1 = "";
        String appClause2 = "";
        if (appPrivacy1.length() > 2) {
            appClause1 = secondDecorator + appPrivacy1;
        }
        if (appPrivacy2.length() > 2) {
            appClause2 = thirdDecorator + appPrivacy2;
        }
        // When no fourth decorator is configured, a default closing sentence is built from the
        // app's name.
        if (TextUtils.isEmpty(fourthDecorator)) {
            fourthDecorator = "并授权" + getApplicationInfo().loadLabel(getPackageManager()) + "获取本机号码";
        }
        // The resulting text is firstDecorator, then the operator terms, then the optional first
        // app clause, then the optional second app clause, and finally the closing decorator.
        builder.append(firstDecorator)
                .append(operatorPrivacy)
                .append(appClause1)
                .append(appClause2)
                .append(fourthDecorator);

        // If showByApp is set and a clicker exists, only that clicker runs with the operator URL.
        // In every other case a non-empty URL opens a PrivacyDialog styled with the nav colours
        // and back icon. When showByApp is false, a configured clicker is also called after the
        // dialog is shown.
        ClickableSpan clickableSpanOperator = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (authUIConfig.isShowByApp()) {
                    if (authUIConfig.getOperatorPrivacyClicker() != null) {
                        authUIConfig.getOperatorPrivacyClicker().onClick(widget, operatorPrivacyUrl);
                    } else {
                        if (!TextUtils.isEmpty(operatorPrivacyUrl)) {
                            PrivacyDialog dialog = new PrivacyDialog(
                                    LoginAuthActivity.this,
                                    operatorPrivacyUrl,
                                    authUIConfig.getNavColor(),
                                    authUIConfig.getNavBackImgPath(),
                                    authUIConfig.getNavBackImgDrawable(),
                                    authUIConfig.getNavTextColor());
                            dialog.show();
                            if (authUIConfig.getOperatorPrivacyClicker() != null) {
                                authUIConfig.getOperatorPrivacyClicker().onClick(widget, operatorPrivacyUrl);
                            }
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(operatorPrivacyUrl)) {
                        PrivacyDialog dialog = new PrivacyDialog(LoginAuthActivity.this,
                                operatorPrivacyUrl,
                                authUIConfig.getNavColor(),
                                authUIConfig.getNavBackImgPath(),
                                authUIConfig.getNavBackImgDrawable(),
                                authUIConfig.getNavTextColor());
                        dialog.show();
                        if (authUIConfig.getOperatorPrivacyClicker() != null) {
                            authUIConfig.getOperatorPrivacyClicker().onClick(widget, operatorPrivacyUrl);
                        }
                    }
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ColorUtils.getColor(LoginAuthActivity.this, authUIConfig.getPrivacyColor()));
                ds.setUnderlineText(false);
            }
        };

        // For the first app document, a configured clicker replaces the built-in dialog entirely.
        // The dialog is opened only when there is no clicker and the URL is non-empty. The second
        // app span follows the same rule.
        ClickableSpan clickableSpanApp1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (authUIConfig.getAppPrivacyOneClicker() != null) {
                    authUIConfig.getAppPrivacyOneClicker().onClick(widget, authUIConfig.getPrivacyOneUrl());
                } else {
                    if (!TextUtils.isEmpty(authUIConfig.getPrivacyOneUrl())) {
                        PrivacyDialog dialog = new PrivacyDialog(LoginAuthActivity.this,
                                authUIConfig.getPrivacyOneUrl(),
                                authUIConfig.getNavColor(),
                                authUIConfig.getNavBackImgPath(),
                                authUIConfig.getNavBackImgDrawable(),
                                authUIConfig.getNavTextColor());
                        dialog.show();
                    }
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ColorUtils.getColor(LoginAuthActivity.this, authUIConfig.getPrivacyColor()));
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan clickableSpanApp2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (authUIConfig.getAppPrivacyTwoClicker() != null) {
                    authUIConfig.getAppPrivacyTwoClicker().onClick(widget, authUIConfig.getPrivacyTwoUrl());
                } else {
                    if (!TextUtils.isEmpty(authUIConfig.getPrivacyTwoUrl())) {
                        PrivacyDialog dialog = new PrivacyDialog(LoginAuthActivity.this,
                                authUIConfig.getPrivacyTwoUrl(), authUIConfig.getNavColor(),
                                authUIConfig.getNavBackImgPath(),
                                authUIConfig.getNavBackImgDrawable(),
                                authUIConfig.getNavTextColor());
                        dialog.show();
                    }
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ColorUtils.getColor(LoginAuthActivity.this, authUIConfig.getPrivacyColor()));
                ds.setUnderlineText(false);
            }
        };
        // Span offsets follow the append order used to build the privacy text. Example:
        // firstDecorator has 4 chars, operatorPrivacy 10, secondDecorator 1 and appPrivacy1 6, so
        // appClause1 is 7. That gives operatorStart=4, operatorEnd=14, appOneStart=15 and
        // appOneEnd=21, which covers only the bracketed name and skips the decorator. If the append order changes, these sums must change with it.
        int operatorStart = firstDecorator.length();
        int operatorEnd = firstDecorator.length() + operatorPrivacy.length();
        int appOneStart = firstDecorator.length() + secondDecorator.length() + operatorPrivacy.length();
        int appOneEnd = firstDecorator.length() + operatorPrivacy.length() + appClause1.length();
        // appTwoStart skips thirdDecorator in the same way that appOneStart skips secondDecorator.
        // When appClause1 is empty, its length of 0 drops out.
        int appTwoStart = firstDecorator.length() + thirdDecorator.length() + operatorPrivacy.length() + appClause1.length();
        int appTwoEnd = firstDecorator.length() + operatorPrivacy.length() + appClause1.length() + appClause2.length();

        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ColorUtils.getColor(this, authUIConfig.getPrivacyColor()));

        // App spans are set only when their clause was appended. This keeps every range inside the
        // built text; the operator span is always present because its brackets are always
        // appended.
        if (appPrivacy2.length() > 2) {
            builder.setSpan(clickableSpanApp2, appTwoStart, appTwoEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(colorSpan, appTwoStart, appTwoEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (appPrivacy1.length() > 2) {
            builder.setSpan(clickableSpanApp1, appOneStart, appOneEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(colorSpan, appOneStart, appOneEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        builder.setSpan(clickableSpanOperator, operatorStart, operatorEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(colorSpan, operatorStart, operatorEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacyTextView.setText(builder);
        // The base colour covers the decorator text between the links. LinkMovementMethod is
        // required for the ClickableSpans to receive taps, and the transparent highlight stops a
        // tapped link from being shaded.
        privacyTextView.setTextColor(
                ColorUtils.getColor(this, authUIConfig.getBaseColor()));
        privacyTextView.setHighlightColor(getResources().getColor(android.R.color.transparent));
        privacyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        privacyTextView.setText(builder);
        // Left gravity replaces the CENTER_HORIZONTAL set when the text view was created.
        if (authUIConfig.isPrivacyGravityLeft()) {
            privacyTextView.setGravity(Gravity.LEFT);
        }
        // An unset privacy size becomes 11 in both orientations.
        int privacyTextSize = authUIConfig.getPrivacyTextSize();
        if (privacyTextSize == NOT_SETTING_VALUE) {
            privacyTextSize = PRIVACY_TEXT_SIZE_DEFAULT;
        }
        privacyTextView.setTextSize(privacyTextSize);

        privacyView.addView(privacyCheckBox, privacyCheckBoxLayoutParams);
        privacyView.addView(privacyTextView, privacyTextViewLayoutParams);


        // The sections must be added to contentView before the addView positioning calls. Those
        // calls read each view's current layout params, which exist only once the view has a
        // parent.
        contentView.addView(logoView, logoViewLayoutParams);
        contentView.addView(phoneView, phoneViewLayoutParams);
        contentView.addView(sloganView, sloganViewLayoutParams);
        contentView.addView(loginView, loginViewLayoutParams);
        contentView.addView(otherLoginView, otherLoginViewLayoutParams);
        contentView.addView(privacyView, privacyViewLayoutParams);

        // 应用logo
        addView(this, logoView, convertDpToPixels(this, authUIConfig.getLogoWidth(), RelativeLayout.LayoutParams.WRAP_CONTENT),
                convertDpToPixels(this, authUIConfig.getLogBtnHeight(), RelativeLayout.LayoutParams.WRAP_CONTENT),
                authUIConfig.getLogoOffsetX(),
                authUIConfig.getLogoOffsetY(),
                authUIConfig.getLogoOffsetRightX(),
                authUIConfig.getLogoOffsetBottomY());
        // 手机号
        addView(this, phoneView, convertDpToPixels(this, authUIConfig.getNumberWidth(), RelativeLayout.LayoutParams.WRAP_CONTENT),
                convertDpToPixels(this, authUIConfig.getNumberHeight(), RelativeLayout.LayoutParams.WRAP_CONTENT),
                authUIConfig.getNumberOffsetX(),
                authUIConfig.getNumberOffsetY(),
                authUIConfig.getNumberOffsetRightX(),
                authUIConfig.getNumberOffsetBottomY());
        // 宣传语
        addView(this, sloganView, convertDpToPixels(this, NOT_SETTING_VALUE, RelativeLayout.LayoutParams.WRAP_CONTENT),
                convertDpToPixels(this, NOT_SETTING_VALUE, RelativeLayout.LayoutParams.WRAP_CONTENT),
                authUIConfig.getSloganOffsetX(),
                authUIConfig.getSloganOffsetY(),
                authUIConfig.getSloganOffsetRightX(),
                authUIConfig.getSloganOffsetBottomY());
        // 一键登录按钮
        addView(this, loginView, convertDpToPixels(this, authUIConfig.getLogBtnWidth(), RelativeLayout.LayoutParams.WRAP_CONTENT),
                convertDpToPixels(this, authUIConfig.getLogBtnHeight(), RelativeLayout.LayoutParams.WRAP_CONTENT),
                authUIConfig.getLogBtnOffsetX(),
                authUIConfig.getLogBtnOffsetY(),
                authUIConfig.getLogBtnOffsetRightX(),
                authUIConfig.getLogBtnOffsetBottomY());
        // 其他登录方式
        addView(this, otherLoginView, convertDpToPixels(this, NOT_SETTING_VALUE, RelativeLayout.LayoutParams.WRAP_CONTENT),
                convertDpToPixels(this, NOT_SETTING_VALUE, RelativeLayout.LayoutParams.WRAP_CONTENT),
                authUIConfig.getSwitchOffsetX(),
                authUIConfig.getSwitchOffsetY(),
                authUIConfig.getSwitchOffsetRightX(),
                authUIConfig.getSwitchOffsetBottomY());
        // 自定义隐私协议位置
        addView(this, privacyView,
                RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT,
                authUIConfig.getPrivacyOffsetX(),
                authUIConfig.getPrivacyOffsetY(),
                authUIConfig.getPrivacyOffsetRightX(),
                authUIConfig.getPrivacyOffsetBottomY());
        // Each custom view is detached from any earlier parent and given a wrapper listener that
        // tolerates a null listener. It is then added with default params after the built-in
        // sections, so it draws above them.
        List<ClickableView> customViewList = authUIConfig.getCustomViewList();
        if (customViewList != null && customViewList.size() > 0) {
            for (int i = 0; i < customViewList.size(); i++) {
                final ClickableView clickableView = customViewList.get(i);
                View view = clickableView.getView();
                if (view.getParent() != null) {
                    ((RelativeLayout) view.getParent()).removeView(view);
                }
                final View.OnClickListener onClickListener = clickableView.getClickListener();
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onClickListener != null) {
                            onClickListener.onClick(v);
                        }
                    }
                });
                contentView.addView(view);
            }
        }
        // The rules below are added after the view was attached. They still apply because
        // RelativeLayout keeps this same params object and reads it at the next layout pass. They
        // make the default spinner cover exactly the login button's rows.
        contentView.addView(progressView, progressViewLayoutParams);
        if (authUIConfig.getLoadingView() == null) {
            progressViewLayoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.quick_login_login_view);
            progressViewLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.quick_login_login_view);
        }
        // The hierarchy is rootView, then scrollView, then contentView. The toolbar and back
        // button are added after scrollView, so they draw on top of the scrolling content.
        scrollView.addView(contentView);
        rootView.addView(scrollView, scrollViewLayoutParams);
        rootView.addView(toolbarView, toolbarViewLayoutParams);
        rootView.addView(navBackView, navBackLayoutParams);
        // In dialog mode, if all four back offsets are unset, addView gets a top and right offset
        // of 12 dp with left and bottom unset. It therefore applies ALIGN_PARENT_TOP and
        // ALIGN_PARENT_RIGHT, which puts the close button 12 dp in from the top-right corner.
        if (authUIConfig.isDialog()) {
            // 弹窗模式 ，关闭按钮设置无效默认为右上角
            if (authUIConfig.getNavBackOffsetX() == NOT_SETTING_VALUE
                    && authUIConfig.getNavBackOffsetY() == NOT_SETTING_VALUE
                    && authUIConfig.getNavBackOffsetRightX() == NOT_SETTING_VALUE
                    && authUIConfig.getNavBackOffsetBottomY() == NOT_SETTING_VALUE
            ) {
                addView(this, navBackView, convertDpToPixels(this, authUIConfig.getNavBackWidth(), RelativeLayout.LayoutParams.WRAP_CONTENT),
                        convertDpToPixels(this, authUIConfig.getNavBackWidth(), RelativeLayout.LayoutParams.WRAP_CONTENT),
                        NOT_SETTING_VALUE,
                        NAV_CLOSE_PADDING_DEFAULT,
                        NAV_CLOSE_PADDING_DEFAULT,
                        NOT_SETTING_VALUE);
            }else {
                // 导航栏返回按钮
                addView(this, navBackView, convertDpToPixels(this, authUIConfig.getNavBackWidth(), RelativeLayout.LayoutParams.WRAP_CONTENT),
                        convertDpToPixels(this, authUIConfig.getNavBackWidth(), RelativeLayout.LayoutParams.WRAP_CONTENT),
                        authUIConfig.getNavBackOffsetX(),
                        authUIConfig.getNavBackOffsetY(),
                        authUIConfig.getNavBackOffsetRightX(),
                        authUIConfig.getNavBackOffsetBottomY());
            }
        } else {
            // 非弹窗模式
            int navBackOffsetY = authUIConfig.getNavBackOffsetY();
            if (!authUIConfig.isDialog()) {
                navBackOffsetY += DeviceInfo.getInstance(getApplicationContext()).pxToDp(this, getStatusBarHeight());
            }
            addView(this, navBackView, convertDpToPixels(this, authUIConfig.getNavBackWidth(), RelativeLayout.LayoutParams.WRAP_CONTENT),
                    convertDpToPixels(this, authUIConfig.getNavBackWidth(), RelativeLayout.LayoutParams.WRAP_CONTENT),
                    authUIConfig.getNavBackOffsetX(),
                    navBackOffsetY,
                    authUIConfig.getNavBackOffsetRightX(),
                    authUIConfig.getNavBackOffsetBottomY());
        }
        // The scroll view sits below the toolbar. As with the progress rule, adding the rule after
        // attachment works because the params object is shared.
        scrollViewLayoutParams.addRule(RelativeLayout.BELOW, R.id.quick_login_toolbar_view);
        // On a rebuild rootView is already the content view, and this call installs it again with
        // the same full-screen params.
        setContentView(rootView, rootViewLayoutParams);
    }


    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity, and the cancellation report follows.
        super.onBackPressed();
        cancelByUser();
    }

    /**
     * Reports code 50102 on MAIN_ACTION through the SDK context's LocalBroadcastManager. The back
     * button and the system back key both reach this method.
     */
    private void cancelByUser() {
        Intent intent = new Intent();
        intent.setAction("cc.bitlib.quicklogin.MAIN_ACTION");
        intent.putExtra("code", 50102);
        LocalBroadcastManager.getInstance(SdkInstance.getInstance().getContext()).sendBroadcast(intent);
    }

    /**
     * Sends code 50106. It is called only from the login click, when DeviceInfo reports that the
     * SIM is not ready.
     */
    private void simCardError() {
        Intent intent = new Intent();
        intent.setAction("cc.bitlib.quicklogin.MAIN_ACTION");
        intent.putExtra("code", 50106);
        LocalBroadcastManager.getInstance(SdkInstance.getInstance().getContext()).sendBroadcast(intent);
    }

    /**
     * Sends code 50107. initContentView calls it when a foreground colour matches the background,
     * just before it calls finish().
     */
    private void colorSameError() {
        Intent intent = new Intent();
        intent.setAction("cc.bitlib.quicklogin.MAIN_ACTION");
        intent.putExtra("code", 50107);
        LocalBroadcastManager.getInstance(SdkInstance.getInstance().getContext()).sendBroadcast(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        initContentView(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(SdkInstance.getInstance().getContext()).unregisterReceiver(broadcastReceiver);
    }

    /**
     * Scales a default only in landscape, and the int cast truncates. For example, 16 × 0.75 gives
     * 12 and 22 × 0.75 gives 16.5, which becomes 16. In portrait the value is returned unchanged.
     */
    private int formatValueWithOrientation(boolean isOrientationLandscape, int value, float coefficient) {
        if (isOrientationLandscape) {
            value = (int) (value * coefficient);
        }
        return value;
    }

    /**
     * On API 21 and above, the layout is allowed to extend under the status bar. The
     * light-status-bar flag is added on API 23 and above when requested, and the translucent flags
     * are cleared and then FLAG_TRANSLUCENT_STATUS is re-added. setStatusBarColor later clears
     * that flag again. On API 19 and 20 only the translucent status flag is set.
     */
    private void initSystemUI(boolean isLight) {
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int flag = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(flag);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (isLight) {
                    window.getDecorView().setSystemUiVisibility(flag | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                } else {
                    window.getDecorView().setSystemUiVisibility(flag);
                }
            }
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Runs only in dialog mode. It sizes the window to 80% of the display width and 70% of its
     * height unless explicit pixel sizes are configured; for example, a 1080x2340 display gives
     * 864x1638. It then applies the configured offsets, gravity and dim behind the window.
     */
    private void initDialog() {
        AuthUIConfig authUIConfig = SdkInstance.getInstance().getUiConfig();
        if (authUIConfig.isDialog()) {
            Window window = getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            WindowManager windowManager = getWindowManager();
            DisplayMetrics outMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(outMetrics);
            int width = (int) (outMetrics.widthPixels * 0.8);
            int height = (int) (outMetrics.heightPixels * 0.7);
            // Configured dialog sizes are used as raw pixels; unlike the other sizes, they do not
            // pass through dpToPx.
            int dialogWidth = authUIConfig.getDialogWidth();
            if (dialogWidth != NOT_SETTING_VALUE) {
                width = dialogWidth;
            }
            lp.width = width;
            int dialogHeight = authUIConfig.getDialogHeight();
            if (dialogHeight != NOT_SETTING_VALUE) {
                height = dialogHeight;
            }
            lp.height = height;
            lp.x = authUIConfig.getDialogOffsetX();
            lp.y = authUIConfig.getDialogOffsetY();
            lp.gravity = authUIConfig.getDialogGravity();
            lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            lp.dimAmount = authUIConfig.getDialogDimAmount();
            window.setAttributes(lp);
        }
    }

    /**
     * 设置状态栏的颜色
     */
    private void setStatusBarColor(int statusBarColor) {
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ColorUtils.getColor(this, statusBarColor));
        }
    }

    /**
     * Each colour is applied only when configured. The divider colour also needs API 28, where
     * setNavigationBarDividerColor was added.
     */
    private void setNavigationBarColor(AuthUIConfig authUIConfig) {
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (authUIConfig.getNavigationBarColor() != null) {
                window.setNavigationBarColor(ColorUtils.getColor(this, authUIConfig.getNavigationBarColor()));
            }
            if (authUIConfig.getNavigationBarDividerColor() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                window.setNavigationBarDividerColor(ColorUtils.getColor(this, authUIConfig.getNavigationBarDividerColor()));
            }
        }
    }

    /**
     * 获取顶部状态栏高度
     */
    private int getStatusBarHeight() {
        int statusBarHeight = 0;
        if (!SdkInstance.getInstance().getUiConfig().isDialog() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int resourceId = getApplicationContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = getApplicationContext().getResources().getDimensionPixelSize(resourceId);
            }
        }
        return statusBarHeight;
    }

    /**
     * Positions a section that already has a parent, because its current layout params are read.
     * Only their width and height are kept; margins and rules come from this method. Unset offsets
     * become 0 px margins, and the top margin also gains the status bar height when the nav bar is
     * hidden.
     */
    public void addView(Context context, View view, int width, int height, int offsetXLeft, int offsetYTop, int offsetXRight, int offsetYBottom) {
        int leftMarginInt = convertDpToPixels(context, offsetXLeft, 0);
        int topMarginInt = convertDpToPixels(context, offsetYTop, 0) + (SdkInstance.getInstance().getUiConfig().isNavHidden() ? getStatusBarHeight() : 0);
        int rightMarginInt = convertDpToPixels(context, offsetXRight, 0);
        int bottomMarginInt = convertDpToPixels(context, offsetYBottom, 0);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(view.getLayoutParams());
        params.setMargins(leftMarginInt, topMarginInt, rightMarginInt, bottomMarginInt);
        // With no bottom offset, a set top offset pins the view to the top, and no offsets at all
        // centre it vertically. For example, top 20 with bottom unset gives ALIGN_PARENT_TOP with
        // a 20 dp margin.
        if (offsetYBottom == NOT_SETTING_VALUE) {
            if (offsetYTop == NOT_SETTING_VALUE) {
                params.addRule(RelativeLayout.CENTER_VERTICAL);
            } else {
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            }
        } else {
            // With a bottom offset, the view is bottom-aligned unless the top is also set and both
            // margins match in pixels. In that case it is centred; for example, top 30 and bottom
            // 30 give CENTER_VERTICAL.
            if (offsetYTop == NOT_SETTING_VALUE || topMarginInt != bottomMarginInt) {
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            } else {
                params.addRule(RelativeLayout.CENTER_VERTICAL);
            }
        }
        // Horizontally, no offsets or two equal offsets centre the view. Two unequal offsets, or
        // only a left offset, align it to the left edge. Only a right offset aligns it to the
        // right edge.
        if (offsetXLeft == NOT_SETTING_VALUE && offsetXRight == NOT_SETTING_VALUE) {
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else if (offsetXLeft != NOT_SETTING_VALUE && offsetXRight != NOT_SETTING_VALUE && leftMarginInt == rightMarginInt) {
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else if (offsetXLeft != NOT_SETTING_VALUE && offsetXRight != NOT_SETTING_VALUE) {
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else if (offsetXLeft != NOT_SETTING_VALUE && offsetXRight == NOT_SETTING_VALUE) {
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        view.setLayoutParams(params);
    }

    /**
     * Swaps NOT_SETTING_VALUE for defValue before the dp-to-pixel conversion. Every other value,
     * including 0 and negative values, is converted as given.
     */
    private int convertDpToPixels(Context context, int origValue, int defValue) {
        return DeviceInfo.getInstance(getApplicationContext()).dpToPx(context, origValue == NOT_SETTING_VALUE ? defValue : origValue);
    }

    /**
     * Resolves a configured size. An unset value uses the orientation-scaled default in dp, or
     * MATCH_PARENT when there is no default. MATCH_PARENT and WRAP_CONTENT pass through, and
     * anything else is treated as dp; for example, an unset height with default 48 in landscape at
     * 0.85 gives 40 dp.
     */
    private int convertWidthHeight(Context context, int origValue, int defValue, boolean isOrientationLandscape, float coefficient) {
        int value;
        if (origValue == NOT_SETTING_VALUE) {
            if (defValue == NOT_SETTING_VALUE) {
                value = RelativeLayout.LayoutParams.MATCH_PARENT;
            } else {
                value = DeviceInfo.getInstance(getApplicationContext()).dpToPx(
                        context, formatValueWithOrientation(isOrientationLandscape, defValue, coefficient));
            }
        } else if (origValue == RelativeLayout.LayoutParams.MATCH_PARENT) {
            value = RelativeLayout.LayoutParams.MATCH_PARENT;
        } else if (origValue == RelativeLayout.LayoutParams.WRAP_CONTENT) {
            value = RelativeLayout.LayoutParams.WRAP_CONTENT;
        } else {
            value = DeviceInfo.getInstance(getApplicationContext()).dpToPx(context, origValue);
        }
        return value;
    }
}
