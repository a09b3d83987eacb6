/*
 * Holds the look and behaviour settings for a login screen: texts, colors, sizes, four-edge
 * offsets for each element, privacy-term names and links, custom views, dialog mode and toast
 * options. Callers fill an AuthUIConfig.Builder through chained setters, each field starting from
 * a default, and then call create(). create() passes the builder to a private constructor that
 * copies the builder's fields into the config. The config offers only getters, so after create()
 * it can change only through objects it shares by reference, such as the custom view list,
 * drawables, views and listeners. Many int sizes and offsets default to Integer.MIN_VALUE and
 * several Integer, Float and object settings default to null, so a value read back may be one of
 * these defaults rather than a value the caller supplied.
 */
package cc.quicklogin.sdk.open;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;

import cc.quicklogin.sdk.R;
import cc.quicklogin.sdk.ui.ClickableView;

import java.util.ArrayList;
import java.util.List;

/**
 * Final class whose only constructor is private, so instances come from Builder.create(); there
 * are no setters, and each getter returns the value copied at construction time.
 */
public final class AuthUIConfig {

    /**
     * Copied from the builder, where it defaults to the resource id R.color.translucent; the other
     * int colors below likewise default to ids from R.color.
     */
    private int statusBarColor;

    /**
     * False unless Builder.setStatusBarLight(true) was called.
     */
    private boolean statusBarLight;

    //授权页导航部分
    private int navTextColor;
    private int navTextSize;
    private String navText;
    private int navColor;
    /**
     * The path and the drawable for the back control are kept side by side; setting one in the
     * builder does not clear the other, so both can be non-null at once.
     */
    private String navBackImgPath;
    private Drawable navBackImgDrawable;
    private boolean navBackHidden;
    /**
     * Each of these six values keeps the builder default Integer.MIN_VALUE until a setter replaces
     * it. The left/top pair and the right/bottom pair are stored separately, so both opposite
     * edges of one axis can hold values together.
     */
    private int navBackOffsetX, navBackOffsetY,navBackOffsetRightX,navBackOffsetBottomY,navBackHeight,navBackWidth;
    private boolean navHidden;
    private boolean navTransparent;

    //背景图部分
    private Drawable backgroundImgDrawable;
    /**
     * Null unless a builder setter supplied a path; the matching drawable above is null by default
     * as well, while the color defaults to R.color.white_bg.
     */
    private String backgroundImgPath;
    private int backgroundColor;

    //logo部分
    private int logoWidth;
    /**
     * logoWidth and logoHeight default to 0 in the builder, unlike the logo offsets and paddings,
     * which default to Integer.MIN_VALUE.
     */
    private int logoHeight;
    private int logoOffsetX, logoOffsetRightX,logoOffsetY,logoOffsetBottomY;
    private Drawable logoImgDrawable;
    private String logoImgPath;
    private boolean logoHidden;
    /**
     * Both paddings keep Integer.MIN_VALUE unless setLogoPaddingTop or setLogoPaddingBottom stored
     * another value, so an explicit 0 stays distinguishable from no setting.
     */
    private int logoPaddingTop;
    private int logoPaddingBottom;

    //号码部分
    private int numberColor;
    private int numberWidth;
    /**
     * numberWidth and numberHeight default to 0, while numberSize and the four number offsets
     * default to Integer.MIN_VALUE.
     */
    private int numberHeight;
    private int numberSize;
    private int numberOffsetX, numberOffsetRightX,numberOffsetY,numberOffsetBottomY;

    //slogan部分
    private int sloganTextColor;
    private int sloganSize;
    private int sloganOffsetX, sloganOffsetRightX,sloganOffsetY,sloganOffsetBottomY;

    //一键登录按钮部分
    private String logBtnText;
    private int logBtnTextColor;
    private int logBtnTextSize;
    private int logBtnOffsetX, logBtnOffsetRightX,logBtnOffsetY,logBtnOffsetBottomY;
    private int logBtnWidth;
    private int logBtnHeight;
    /**
     * As with the back control, the drawable and the path for the login button background are held
     * independently; the path defaults to "quick_login_login" and the drawable to null.
     */
    private Drawable logBtnBackgroundDrawable;
    private String logBtnBackgroundPath;

    //协议和复选框部分
    private String privacyOneName;
    private String privacyOneUrl;
    private String privacyTwoName;
    private String privacyTwoUrl;
    /**
     * Both colors are written together by Builder.setAppPrivacyColor and default to
     * R.color.privacy_base_color and R.color.privacy_color.
     */
    private int baseColor;
    private int privacyColor;
    private int privacyOffsetX, privacyOffsetRightX,privacyOffsetY,privacyOffsetBottomY;
    private int privacyTextSize;


    /**
     * Holds a String, defaulting to "quick_login_check", not a Drawable object.
     */
    private String checkboxDrawable;
    private boolean checkboxHidden;
    private boolean privacyGravityLeft;
    private boolean checkboxChecked;

    /**
     * All four flags here default to false in the builder.
     */
    private boolean checkboxCenter;

    /**
     * Offsets for the switch control follow the same four-edge pattern and Integer.MIN_VALUE
     * defaults as the other elements.
     */
    private int switchOffsetX, switchOffsetRightX,switchOffsetY,switchOffsetBottomY;

    /**
     * The first three texts start with builder defaults; fourthDecorator starts as null and stays
     * null unless setPrivacyDecorator receives a non-null fourth argument.
     */
    private String firstDecorator;
    private String secondDecorator;
    private String thirdDecorator;
    private String fourthDecorator;

    //切换登陆方式
    private boolean switchHidden;
    private String switchText;
    private int switchTextColor;
    private int switchTextSize;
    /**
     * Null unless Builder.setSwitchClicker supplied a listener.
     */
    private View.OnClickListener switchClicker;

    //自定义控件
    private List<ClickableView> customViewList;
    /**
     * Null unless Builder.setLoadingView supplied a view; the config holds that same View object.
     */
    private View loadingView;

    /**
     * isDialog defaults to false; dialogWidth and dialogHeight to Integer.MIN_VALUE, dialogGravity
     * to Gravity.CENTER and the two dialog offsets to 0.
     */
    private boolean isDialog;
    private int dialogWidth;
    private int dialogHeight;
    private float dialogDimAmount;
    private int dialogGravity;
    private int dialogOffsetX;
    private int dialogOffsetY;

    /**
     * The two app-term listeners have their own setters, while operatorPrivacyClicker is written
     * only together with showByApp.
     */
    private PrivacyClickListener appPrivacyOneClicker;
    private PrivacyClickListener appPrivacyTwoClicker;
    private PrivacyClickListener operatorPrivacyClicker;

    /**
     * Written only by Builder.setOperatorPrivacyClicker; false otherwise.
     */
    private boolean showByApp;

    /**
     * Boxed so that null can stand for flags that were never given; the builder starts it at null.
     */
    private Integer sloganPaintFlags;

    /**
     * Boxed like sloganPaintFlags; null unless setNavigationBarColor stored a value, and passing
     * null there sets it back to null.
     */
    private Integer navigationBarColor;

    private Integer navigationBarDividerColor;

    /**
     * Null unless Builder.setLoginClicker supplied a listener.
     */
    private View.OnClickListener loginClicker;

    /**
     * 当发生事件时，点击事件的Toast的持续时长
     */
    private Integer toastDuration;

    /**
     * 当发生事件时，点击事件的Toast的显示位置
     */
    private Integer toastGravity;

    /**
     * 当发生事件时，点击事件Toast的水平偏移量
     */
    private Integer toastXOffset;

    /**
     * 当发生事件时，点击事件Toast的垂直偏移量
     */
    private Integer toastYOffset;
    
    /**
     * 授权页点击事件的Toast水平方向的margin
     */
    private Float toastHorizontalMargin;

    /**
     * 授权页点击事件的Toast垂直方向的margin
     */
    private Float toastVerticalMargin;

    /**
     * Defaults to a fixed text in the builder and becomes null if setUncheckToastText(null) is
     * called.
     */
    private CharSequence uncheckToastText;

    /**
     * Copies each Builder field one for one. Renamed pairs: numberTextSize becomes numberSize, and
     * sloganTextSize becomes sloganSize. A new Builder field is ignored until it is also copied here.
     */
    private AuthUIConfig(Builder builder) {
        // The nested Builder's private fields are readable here because both classes are in the
        // same top-level class.
        statusBarColor = builder.statusBarColor;
        statusBarLight = builder.statusBarLight;

        backgroundImgDrawable = builder.backgroundImgDrawable;
        backgroundImgPath = builder.backgroundImgPath;
        backgroundColor = builder.backgroundColor;

        navText = builder.navText;
        navTextSize = builder.navTextSize;
        navColor = builder.navColor;
        navTextColor = builder.navTextColor;

        navBackImgPath = builder.navBackImgPath;
        navBackImgDrawable = builder.navBackImgDrawable;
        navBackHidden = builder.navBackHidden;
        navBackWidth = builder.navBackWidth;
        navBackHeight = builder.navBackHeight;

        navBackOffsetX = builder.navBackOffsetX;
        navBackOffsetY = builder.navBackOffsetY;
        navBackOffsetRightX = builder.navBackOffsetRightX;
        navBackOffsetBottomY = builder.navBackOffsetBottomY;

        navHidden = builder.navHidden;
        navTransparent = builder.navTransparent;

        logoImgPath = builder.logoImgPath;
        logoImgDrawable = builder.logoImgDrawable;
        logoHidden = builder.logoHidden;
        logoPaddingTop = builder.logoPaddingTop;
        logoPaddingBottom = builder.logoPaddingBottom;

        logoWidth = builder.logoWidth;
        logoHeight = builder.logoHeight;

        logoOffsetX = builder.logoOffsetX;
        logoOffsetY = builder.logoOffsetY;
        logoOffsetRightX = builder.logoOffsetRightX;
        logoOffsetBottomY = builder.logoOffsetBottomY;

        numberColor = builder.numberColor;
        numberSize = builder.numberTextSize;
        numberWidth = builder.numberWidth;
        numberHeight = builder.numberHeight;

        numberOffsetX = builder.numberOffsetX;
        numberOffsetY = builder.numberOffsetY;
        numberOffsetRightX = builder.numberOffsetRightX;
        numberOffsetBottomY = builder.numberOffsetBottomY;

        sloganTextColor = builder.sloganTextColor;
        sloganSize = builder.sloganTextSize;
        sloganOffsetX = builder.sloganOffsetX;
        sloganOffsetY = builder.sloganOffsetY;
        sloganOffsetRightX = builder.sloganOffsetRightX;
        sloganOffsetBottomY = builder.sloganOffsetBottomY;

        logBtnText = builder.logBtnText;
        logBtnTextColor = builder.logBtnTextColor;
        logBtnTextSize = builder.logBtnTextSize;
        logBtnWidth = builder.logBtnWidth;
        logBtnHeight = builder.logBtnHeight;
        logBtnBackgroundPath = builder.logBtnBackgroundPath;
        logBtnBackgroundDrawable = builder.logBtnBackgroundDrawable;

        logBtnOffsetX = builder.logBtnOffsetX;
        logBtnOffsetY = builder.logBtnOffsetY;
        logBtnOffsetRightX = builder.logBtnOffsetRightX;
        logBtnOffsetBottomY = builder.logBtnOffsetBottomY;

        privacyOneName = builder.privacyOneName;
        privacyOneUrl = builder.privacyOneUrl;

        privacyTwoName = builder.privacyTwoName;
        privacyTwoUrl = builder.privacyTwoUrl;

        baseColor = builder.baseColor;
        privacyColor = builder.privacyColor;

        privacyOffsetX = builder.privacyOffsetX;
        privacyOffsetY = builder.privacyOffsetY;
        privacyOffsetRightX = builder.privacyOffsetRightX;
        privacyOffsetBottomY = builder.privacyOffsetBottomY;

        checkboxHidden = builder.checkboxHidden;
        checkboxChecked = builder.checkboxChecked;
        checkboxCenter = builder.checkboxCenter;
        privacyGravityLeft = builder.privacyGravityLeft;
        privacyTextSize= builder.privacyTextSize;

        firstDecorator= builder.firstDecorator;
        secondDecorator= builder.secondDecorator;
        thirdDecorator= builder.thirdDecorator;
        fourthDecorator= builder.fourthDecorator;

        switchHidden = builder.switchHidden;
        switchText = builder.switchText;
        switchTextColor = builder.switchTextColor;
        switchTextSize = builder.switchTextSize;
        switchClicker = builder.switchClicker;

        checkboxDrawable = builder.checkboxDrawable;

        switchOffsetX = builder.switchOffsetX;
        switchOffsetY = builder.switchOffsetY;
        switchOffsetRightX = builder.switchOffsetRightX;
        switchOffsetBottomY = builder.switchOffsetBottomY;

        // Takes the builder's list object itself, not a copy: addCustomView calls made on the same
        // builder after create() also add to this config's list. The field is null when
        // addCustomView was never called.
        customViewList = builder.customViewList;
        loadingView = builder.loadingView;
        isDialog = builder.isDialog;
        dialogWidth = builder.dialogWidth;
        dialogHeight = builder.dialogHeight;
        dialogDimAmount = builder.dialogDimAmount;
        dialogGravity = builder.dialogGravity;
        dialogOffsetX = builder.dialogOffsetX;
        dialogOffsetY = builder.dialogOffsetY;

        appPrivacyOneClicker = builder.appPrivacyOneClicker;
        appPrivacyTwoClicker = builder.appPrivacyTwoClicker;
        operatorPrivacyClicker = builder.operatorPrivacyClicker;
        showByApp = builder.showByApp;

        sloganPaintFlags = builder.sloganPaintFlags;

        navigationBarColor = builder.navigationBarColor;
        navigationBarDividerColor = builder.navigationBarDividerColor;

        loginClicker = builder.loginClicker;

        toastDuration = builder.toastDuration;
        toastGravity = builder.toastGravity;
        toastXOffset = builder.toastXOffset;
        toastYOffset = builder.toastYOffset;
        toastHorizontalMargin = builder.toastHorizontalMargin;
        toastVerticalMargin = builder.toastVerticalMargin;

        // Last copy; create() does no checking, so any combination of values, including null
        // texts, reaches the config unchanged.
        uncheckToastText = builder.uncheckToastText;
    }

    /**
     * Returns whatever int the builder held: R.color.translucent by default, otherwise the value
     * given to setStatusBarColor.
     */
    public int getStatusBarColor() {
        return statusBarColor;
    }

    public boolean isStatusBarLight() {
        return statusBarLight;
    }

    public Drawable getBackgroundImgDrawable() {
        return backgroundImgDrawable;
    }

    public String getBackgroundImgPath() {
        return backgroundImgPath;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public String getNavText() {
        return navText;
    }

    public int getNavTextSize() {
        return navTextSize;
    }

    public int getNavColor() {
        return navColor;
    }

    public int getNavTextColor() {
        return navTextColor;
    }

    public String getNavBackImgPath() {
        return navBackImgPath;
    }

    /**
     * May be null while getNavBackImgPath still returns "quick_login_back", since both are kept
     * independently.
     */
    public Drawable getNavBackImgDrawable() {
        return navBackImgDrawable;
    }

    public boolean isNavBackHidden() {
        return navBackHidden;
    }

    /**
     * Integer.MIN_VALUE unless setNavBackWidh stored another width.
     */
    public int getNavBackWidth() {
        return navBackWidth;
    }

    public int getNavBackHeight() {
        return navBackHeight;
    }

    public int getNavBackOffsetX() {
        return navBackOffsetX;
    }

    public int getNavBackOffsetRightX() {
        return navBackOffsetRightX;
    }

    public int getNavBackOffsetY() {
        return navBackOffsetY;
    }

    public int getNavBackOffsetBottomY() {
        return navBackOffsetBottomY;
    }

    public boolean isNavHidden() {
        return navHidden;
    }

    public boolean isNavTransparent() {
        return navTransparent;
    }

    public String getLogoImgPath() {
        return logoImgPath;
    }

    public Drawable getLogoImgDrawable() {
        return logoImgDrawable;
    }

    public boolean isLogoHidden() {
        return logoHidden;
    }

    public int getLogoPaddingTop() {
        return logoPaddingTop;
    }

    public int getLogoPaddingBottom() {
        return logoPaddingBottom;
    }

    /**
     * 0 by default, not Integer.MIN_VALUE.
     */
    public int getLogoWidth() {
        return logoWidth;
    }

    public int getLogoHeight() {
        return logoHeight;
    }

    public int getLogoOffsetX() {
        return logoOffsetX;
    }

    public int getLogoOffsetY() {
        return logoOffsetY;
    }

    public int getLogoOffsetRightX() {
        return logoOffsetRightX;
    }

    public int getLogoOffsetBottomY() {
        return logoOffsetBottomY;
    }

    public int getNumberColor() {
        return numberColor;
    }

    /**
     * Holds the value given to Builder.setNumberTextSize, or Integer.MIN_VALUE when none was
     * given.
     */
    public int getNumberSize() {
        return numberSize;
    }

    /**
     * 0 by default, as is getNumberHeight.
     */
    public int getNumberWidth() {
        return numberWidth;
    }

    public int getNumberHeight() {
        return numberHeight;
    }

    public int getNumberOffsetX() {
        return numberOffsetX;
    }

    public int getNumberOffsetY() {
        return numberOffsetY;
    }

    public int getNumberOffsetRightX() {
        return numberOffsetRightX;
    }

    public int getNumberOffsetBottomY() {
        return numberOffsetBottomY;
    }

    public int getSloganTextColor() {
        return sloganTextColor;
    }

    public int getSloganSize() {
        return sloganSize;
    }

    public int getSloganOffsetX() {
        return sloganOffsetX;
    }

    public int getSloganOffsetY() {
        return sloganOffsetY;
    }

    public int getSloganOffsetRightX() {
        return sloganOffsetRightX;
    }

    public int getSloganOffsetBottomY() {
        return sloganOffsetBottomY;
    }

    public String getLogBtnText() {
        return logBtnText;
    }

    public int getLogBtnTextColor() {
        return logBtnTextColor;
    }

    public int getLogBtnTextSize() {
        return logBtnTextSize;
    }

    public int getLogBtnHeight() {
        return logBtnHeight;
    }

    public int getLogBtnWidth() {
        return logBtnWidth;
    }

    public Drawable getLogBtnBackgroundDrawable() {
        return logBtnBackgroundDrawable;
    }

    public int getLogBtnOffsetX() {
        return logBtnOffsetX;
    }

    public int getLogBtnOffsetY() {
        return logBtnOffsetY;
    }

    public int getLogBtnOffsetRightX() {
        return logBtnOffsetRightX;
    }

    public int getLogBtnOffsetBottomY() {
        return logBtnOffsetBottomY;
    }

    public String getLogBtnBackgroundPath() {
        return logBtnBackgroundPath;
    }

    /**
     * Null if setAppPrivacyOne was called with a null name, since that setter has no null check.
     */
    public String getPrivacyOneName() {
        return privacyOneName;
    }

    public String getPrivacyOneUrl() {
        return privacyOneUrl;
    }

    public String getPrivacyTwoName() {
        return privacyTwoName;
    }

    public String getPrivacyTwoUrl() {
        return privacyTwoUrl;
    }

    public int getBaseColor() {
        return baseColor;
    }

    public int getPrivacyColor() {
        return privacyColor;
    }

    public int getPrivacyOffsetX() {
        return privacyOffsetX;
    }

    public int getPrivacyOffsetY() {
        return privacyOffsetY;
    }

    public int getPrivacyOffsetRightX() {
        return privacyOffsetRightX;
    }

    public int getPrivacyOffsetBottomY() {
        return privacyOffsetBottomY;
    }

    public boolean isCheckboxHidden() {
        return checkboxHidden;
    }

    public boolean isCheckboxChecked() {
        return checkboxChecked;
    }

    public boolean isPrivacyGravityLeft() {
        return privacyGravityLeft;
    }

    public boolean isCheckboxCenter() { return checkboxCenter; }

    public int getPrivacyTextSize() {
        return privacyTextSize;
    }

    /**
     * Returns the default or the last non-null first argument passed to setPrivacyDecorator.
     */
    public String getFirstDecorator() {
        return firstDecorator;
    }

    public String getSecondDecorator() {
        return secondDecorator;
    }

    public String getThirdDecorator() {
        return thirdDecorator;
    }

    /**
     * Null unless a non-null fourth argument reached setPrivacyDecorator.
     */
    public String getFourthDecorator() {
        return fourthDecorator;
    }

    public boolean isSwitchHidden() {
        return switchHidden;
    }

    public int getSwitchTextColor() {
        return switchTextColor;
    }

    public String getSwitchText() {
        return switchText;
    }

    public int getSwitchTextSize() {
        return switchTextSize;
    }

    public View.OnClickListener getSwitchClicker() {
        return switchClicker;
    }

    /**
     * A String, not a Drawable; "quick_login_check" unless setCheckboxDrawable replaced it.
     */
    public String getCheckboxDrawable() {
        return checkboxDrawable;
    }

    public int getSwitchOffsetX() {
        return switchOffsetX;
    }

    public int getSwitchOffsetY() {
        return switchOffsetY;
    }

    public int getSwitchOffsetRightX() {
        return switchOffsetRightX;
    }

    public int getSwitchOffsetBottomY() {
        return switchOffsetBottomY;
    }

    /**
     * Returns the list shared with the builder, in the order addCustomView was called, or null
     * when no view was added.
     */
    public List<ClickableView> getCustomViewList() {
        return customViewList;
    }

    public View getLoadingView() {
        return loadingView;
    }

    public boolean isDialog() {
        return isDialog;
    }

    public int getDialogWidth() {
        return dialogWidth;
    }

    public int getDialogHeight() {
        return dialogHeight;
    }

    /**
     * 0.3f unless setDialogDimAmount stored another value; the builder does not clamp it.
     */
    public float getDialogDimAmount() {
        return dialogDimAmount;
    }

    public int getDialogGravity() {
        return dialogGravity;
    }

    public int getDialogOffsetX() {
        return dialogOffsetX;
    }

    public int getDialogOffsetY() {
        return dialogOffsetY;
    }

    /**
     * Null unless setOperatorPrivacyClicker was called; isShowByApp returns the flag passed in
     * that same call.
     */
    public PrivacyClickListener getOperatorPrivacyClicker() {
        return operatorPrivacyClicker;
    }

    public PrivacyClickListener getAppPrivacyOneClicker() {
        return appPrivacyOneClicker;
    }

    public PrivacyClickListener getAppPrivacyTwoClicker() {
        return appPrivacyTwoClicker;
    }

    public boolean isShowByApp() {
        return showByApp;
    }

    /**
     * Null means no flags were supplied; callers unboxing it must check for null first.
     */
    public Integer getSloganPaintFlags() {
        return sloganPaintFlags;
    }

    /**
     * Null unless setNavigationBarColor stored a value.
     */
    public Integer getNavigationBarColor() {
        return navigationBarColor;
    }

    public Integer getNavigationBarDividerColor() {
        return navigationBarDividerColor;
    }

    public View.OnClickListener getLoginClicker() {
        return loginClicker;
    }

    /**
     * 0 by default, and null if setToastDuration(null) was called.
     */
    public Integer getToastDuration() {
        return toastDuration;
    }

    /**
     * Null by default; setToastGravity can also store null here.
     */
    public Integer getToastGravity() {
        return toastGravity;
    }

    /**
     * 0 by default; setToastGravity overwrites it with its second argument even when that argument
     * is null.
     */
    public Integer getToastXOffset() {
        return toastXOffset;
    }

    public Integer getToastYOffset() {
        return toastYOffset;
    }

    /**
     * Null unless setToastMargin supplied a value, as is getToastVerticalMargin.
     */
    public Float getToastHorizontalMargin() {
        return toastHorizontalMargin;
    }

    public Float getToastVerticalMargin() {
        return toastVerticalMargin;
    }

    public CharSequence getUncheckToastText() {
        return uncheckToastText;
    }

    /**
     * Mutable builder whose setters return this for chaining, except setOperatorPrivacyClicker,
     * which returns void. create() can be called more than once; each call builds a new config
     * from the current field values, while the list, drawables, views and listeners are shared by
     * reference.
     */
    public static class Builder {

        /**
         * Default colors here are resource ids from R.color; the setters store the int they
         * receive without converting it.
         */
        private int statusBarColor = R.color.translucent;
        private boolean statusBarLight=false;

        //授权页导航部分
        private int navTextColor=R.color.white;
        /**
         * Navigation text size defaults to 20, while most other sizes in this builder default to
         * Integer.MIN_VALUE.
         */
        private int navTextSize=20;
        private String navText="欢迎登录";
        private int navColor= R.color.nav_bg;
        /**
         * Default name for the back image; setNavBackImgDrawable stores a drawable alongside it
         * without clearing this string.
         */
        private String navBackImgPath="quick_login_back";
        private Drawable navBackImgDrawable;
        /**
         * The four offsets and the size of the back control start at Integer.MIN_VALUE, a value an
         * explicit 0 can never be confused with.
         */
        private int navBackOffsetX=Integer.MIN_VALUE;
        private int navBackOffsetY=Integer.MIN_VALUE;
        private int navBackOffsetRightX=Integer.MIN_VALUE;
        private int navBackOffsetBottomY=Integer.MIN_VALUE;
        private int navBackWidth=Integer.MIN_VALUE;
        private int navBackHeight=Integer.MIN_VALUE;
        private boolean navBackHidden=false;

        private boolean navHidden=false;
        private boolean navTransparent=false;

        //背景图部分
        private Drawable backgroundImgDrawable;
        private String backgroundImgPath;
        private int backgroundColor=R.color.white_bg;

        //logo部分
        private String logoImgPath;
        private Drawable logoImgDrawable;
        /**
         * logoWidth and logoHeight have no initializer and so start at 0.
         */
        private int logoWidth;
        private int logoHeight;
        private int logoOffsetX=Integer.MIN_VALUE;
        private int logoOffsetY=Integer.MIN_VALUE;
        private int logoOffsetRightX=Integer.MIN_VALUE;
        private int logoOffsetBottomY=Integer.MIN_VALUE;
        private boolean logoHidden=false;
        /**
         * Both logo paddings start at Integer.MIN_VALUE and are changed only by their own setters.
         */
        private int logoPaddingTop = Integer.MIN_VALUE;
        private int logoPaddingBottom = Integer.MIN_VALUE;

        //号码部分
        private int numberColor=R.color.black;
        /**
         * Copied into the config's numberSize field.
         */
        private int numberTextSize=Integer.MIN_VALUE;
        /**
         * numberWidth and numberHeight start at 0 through Java's default field value.
         */
        private int numberWidth;
        private int numberHeight;
        private int numberOffsetX=Integer.MIN_VALUE;
        private int numberOffsetY=Integer.MIN_VALUE;
        private int numberOffsetRightX=Integer.MIN_VALUE;
        private int numberOffsetBottomY=Integer.MIN_VALUE;

        //slogan部分
        private int sloganTextColor=R.color.slogan;
        private int sloganTextSize=Integer.MIN_VALUE;
        private int sloganOffsetX=Integer.MIN_VALUE;
        private int sloganOffsetY=Integer.MIN_VALUE;
        private int sloganOffsetRightX=Integer.MIN_VALUE;
        private int sloganOffsetBottomY=Integer.MIN_VALUE;

        //一键登录按钮部分
        private String logBtnText="一键登录";
        private int logBtnTextColor=R.color.white;
        private int logBtnTextSize=Integer.MIN_VALUE;
        private int logBtnWidth=Integer.MIN_VALUE;
        private int logBtnHeight=Integer.MIN_VALUE;
        /**
         * Default background name for the login button; a drawable set by
         * setLogBtnBackgroundDrawable is stored next to it, not in place of it.
         */
        private String logBtnBackgroundPath="quick_login_login";
        private Drawable logBtnBackgroundDrawable;
        private int logBtnOffsetX=Integer.MIN_VALUE;
        private int logBtnOffsetY=Integer.MIN_VALUE;
        private int logBtnOffsetRightX=Integer.MIN_VALUE;
        private int logBtnOffsetBottomY=Integer.MIN_VALUE;

        //协议部分
        private String privacyOneName="";
        private String privacyOneUrl="";
        private String privacyTwoName="";
        private String privacyTwoUrl="";
        private int baseColor=R.color.privacy_base_color;
        private int privacyColor=R.color.privacy_color;
        private int privacyOffsetX=Integer.MIN_VALUE;
        private int privacyOffsetY=Integer.MIN_VALUE;
        private int privacyOffsetRightX=Integer.MIN_VALUE;
        private int privacyOffsetBottomY=Integer.MIN_VALUE;

        /**
         * Default checkbox string; replaced by setCheckboxDrawable, which also accepts null.
         */
        private String checkboxDrawable="quick_login_check";
        private boolean checkboxHidden=false;
        private boolean checkboxChecked=false;
        private boolean checkboxCenter=false;
        private boolean privacyGravityLeft=false;

        /**
         * Integer.MIN_VALUE means no size was given. The setter takes sp.
         */
        private int privacyTextSize=Integer.MIN_VALUE;

        /**
         * setPrivacyDecorator replaces only the arguments that are non-null, so these defaults
         * survive a call like setPrivacyDecorator(null, null, null, "x").
         */
        private String firstDecorator="同意";
        private String secondDecorator="、";
        private String thirdDecorator="、";
        private String fourthDecorator;

        //切换到其他登陆方式
        private boolean switchHidden=false;
        private String switchText="切换其它登录方式";
        private int switchTextColor=R.color.switch_text_color;
        /**
         * Switch text size starts at Integer.MIN_VALUE like the other text sizes apart from
         * navTextSize.
         */
        private int switchTextSize=Integer.MIN_VALUE;
        private View.OnClickListener switchClicker;

        private int switchOffsetX = Integer.MIN_VALUE;
        private int switchOffsetY = Integer.MIN_VALUE;
        private int switchOffsetRightX = Integer.MIN_VALUE;
        private int switchOffsetBottomY = Integer.MIN_VALUE;

        //自定义控件
        private List<ClickableView> customViewList;
        /**
         * Null until setLoadingView is called; the view object passes to the config unchanged.
         */
        private View loadingView;

        /**
         * Not initialized, so it starts false.
         */
        private boolean isDialog;
        /**
         * Width and height start at Integer.MIN_VALUE; setDialogSize changes only the arguments
         * that are non-null.
         */
        private int dialogWidth=Integer.MIN_VALUE;
        private int dialogHeight=Integer.MIN_VALUE;
        private float dialogDimAmount=0.3f;
        private int dialogGravity= Gravity.CENTER;
        /**
         * Dialog offsets start at 0, not Integer.MIN_VALUE, unlike the element offsets above.
         */
        private int dialogOffsetX=0;
        private int dialogOffsetY=0;

        /**
         * Changed only together with operatorPrivacyClicker in setOperatorPrivacyClicker.
         */
        private boolean showByApp = false;

        private PrivacyClickListener appPrivacyOneClicker;
        private PrivacyClickListener appPrivacyTwoClicker;
        private PrivacyClickListener operatorPrivacyClicker;

        /**
         * Null until setSloganPaintFlags is called.
         */
        private Integer sloganPaintFlags;

        private Integer navigationBarColor;

        private Integer navigationBarDividerColor;

        private View.OnClickListener loginClicker;

        /**
         * Boxed default 0; setToastDuration can replace it with null.
         */
        private Integer toastDuration = 0;

        /**
         * Null until setToastGravity is called.
         */
        private Integer toastGravity;

        /**
         * Both toast offsets start at 0 but become whatever setToastGravity receives, null
         * included.
         */
        private Integer toastXOffset = 0;

        private Integer toastYOffset = 0;

        /**
         * Both margins start null and are written together by setToastMargin.
         */
        private Float toastHorizontalMargin;

        private Float toastVerticalMargin;

        /**
         * Default text copied into the config unless setUncheckToastText replaced it.
         */
        private CharSequence uncheckToastText = "请先同意条款";

        public Builder setStatusBarColor(int statusBarColor) {
            this.statusBarColor = statusBarColor;
            return this;
        }

        public Builder setStatusBarLight(boolean statusBarLight) {
            this.statusBarLight = statusBarLight;
            return this;
        }

        public Builder setNavColor(int navColor) {
            this.navColor = navColor;
            return this;
        }

        public Builder setNavText(String navText) {
            this.navText = navText;
            return this;
        }

        public Builder setNavTextSize(int navTextSize) {
            this.navTextSize = navTextSize;
            return this;
        }

        public Builder setNavTextColor(int navTextColor) {
            this.navTextColor = navTextColor;
            return this;
        }

        public Builder setNavBackImgPath(String navBackImgPath) {
            this.navBackImgPath = navBackImgPath;
            return this;
        }

        public Builder setNavBackImgDrawable(Drawable navBackImgDrawable) {
            this.navBackImgDrawable = navBackImgDrawable;
            return this;
        }

        public Builder setNavBackHidden(boolean navBackHidden) {
            this.navBackHidden = navBackHidden;
            return this;
        }

        /**
         * Copies only the non-null arguments, unboxing each into its int field; a null leaves that
         * edge at its current value. For example, setNavBackOffset(16, null, null, null) on a new
         * builder gives left 16 while top, right and bottom stay Integer.MIN_VALUE. A later call
         * can overwrite a set edge but cannot reset it to the default.
         */
        public Builder setNavBackOffset(Integer navBackOffsetX, Integer navBackOffsetY, Integer navBackOffsetRightX, Integer navBackOffsetBottomY) {

            if(navBackOffsetX!=null){
                this.navBackOffsetX = navBackOffsetX;
            }
            if(navBackOffsetY!=null){
                this.navBackOffsetY = navBackOffsetY;
            }
            if(navBackOffsetRightX!=null){
                this.navBackOffsetRightX = navBackOffsetRightX;
            }
            if(navBackOffsetBottomY!=null){
                this.navBackOffsetBottomY = navBackOffsetBottomY;
            }
            return this;
        }

        /**
         * Stores into navBackWidth, which the config exposes under the same name.
         */
        public Builder setNavBackWidh(int navBackWidth) {
            this.navBackWidth = navBackWidth;
            return this;
        }

        /**
         * Plain int setter; passing Integer.MIN_VALUE puts the height back to its default.
         */
        public Builder setNavBackHeight(int navBackHeight) {
            this.navBackHeight = navBackHeight;
            return this;
        }

        public Builder setNavHidden(boolean navHidden) {
            this.navHidden = navHidden;
            return this;
        }

        /**
         * 透明导航
         * @param navTransparent
         * @return
         */
        public Builder setNavTransparent(boolean navTransparent) {
            this.navTransparent = navTransparent;
            return this;
        }

        public Builder setBackgroundImgPath(String backgroundImgPath) {
            this.backgroundImgPath = backgroundImgPath;
            return this;
        }

        public Builder setBackgroundImgDrawable(Drawable backgroundImgDrawable) {
            this.backgroundImgDrawable = backgroundImgDrawable;
            return this;
        }

        public Builder setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder setLogoImgPath(String logoImgPath) {
            this.logoImgPath = logoImgPath;
            return this;
        }

        public Builder setLogoImgDrawable(Drawable logoImgDrawable) {
            this.logoImgDrawable = logoImgDrawable;
            return this;
        }

        public Builder setLogoHidden(boolean logoHidden) {
            this.logoHidden = logoHidden;
            return this;
        }

        /**
         * Stores the int as given; no range check is made.
         */
        public Builder setLogoPaddingTop(int logoPaddingTop) {
            this.logoPaddingTop = logoPaddingTop;
            return this;
        }

        public Builder setLogoPaddingBottom(int logoPaddingBottom) {
            this.logoPaddingBottom = logoPaddingBottom;
            return this;
        }

        /**
         * Stores the int as given, replacing the default 0.
         */
        public Builder setLogoWidth(int logoWidth) {
            this.logoWidth = logoWidth;
            return this;
        }

        public Builder setLogoHeight(int logoHeight) {
            this.logoHeight = logoHeight;
            return this;
        }

        /**
         * Same null-skipping pattern as setNavBackOffset: setLogoOffset(null, 40, null, null)
         * changes only the top offset to 40 and keeps the other three.
         */
        public Builder setLogoOffset(Integer logoOffsetX, Integer logoOffsetY, Integer logoOffsetRightX, Integer logoOffsetBottomY) {


            if(logoOffsetX!=null){
                this.logoOffsetX = logoOffsetX;
            }
            if(logoOffsetY!=null){
                this.logoOffsetY = logoOffsetY;
            }
            if(logoOffsetRightX!=null){
                this.logoOffsetRightX = logoOffsetRightX;
            }
            if(logoOffsetBottomY!=null){
                this.logoOffsetBottomY = logoOffsetBottomY;
            }

            return this;
        }

        public Builder setNumberColor(int numberColor) {
            this.numberColor = numberColor;
            return this;
        }

        /**
         * Stored in numberTextSize and copied into the config's numberSize.
         */
        public Builder setNumberTextSize(int numberTextSize) {
            this.numberTextSize = numberTextSize;
            return this;
        }

        public Builder setNumberWidth(int numberWidth) {
            this.numberWidth = numberWidth;
            return this;
        }

        public Builder setNumberHeight(int numberHeight) {
            this.numberHeight = numberHeight;
            return this;
        }

        /**
         * Non-null arguments replace their edge; nulls keep the current value, so two calls with
         * different non-null edges combine.
         */
        public Builder setNumberOffset(Integer numberOffsetX, Integer numberOffsetY, Integer numberOffsetRightX, Integer numberOffsetBottomY) {

            if(numberOffsetX!=null){
                this.numberOffsetX = numberOffsetX;
            }
            if(numberOffsetY!=null){
                this.numberOffsetY = numberOffsetY;
            }
            if(numberOffsetRightX!=null){
                this.numberOffsetRightX = numberOffsetRightX;
            }
            if(numberOffsetBottomY!=null){
                this.numberOffsetBottomY = numberOffsetBottomY;
            }
            
            return this;
        }

        public Builder setSloganTextColor(int sloganTextColor) {
            this.sloganTextColor = sloganTextColor;
            return this;
        }

        public Builder setSloganTextSize(int sloganTextSize) {
            this.sloganTextSize = sloganTextSize;
            return this;
        }

        /**
         * Null-skipping like the other offset setters; the slogan has separate setters for color,
         * size and paint flags.
         */
        public Builder setSloganOffset(Integer sloganOffsetX,Integer sloganOffsetY,Integer sloganOffsetRightX,Integer sloganOffsetBottomY) {


            if(sloganOffsetX!=null){
                this.sloganOffsetX = sloganOffsetX;
            }
            if(sloganOffsetY!=null){
                this.sloganOffsetY = sloganOffsetY;
            }
            if(sloganOffsetRightX!=null){
                this.sloganOffsetRightX = sloganOffsetRightX;
            }
            if(sloganOffsetBottomY!=null){
                this.sloganOffsetBottomY = sloganOffsetBottomY;
            }

            return this;
        }

        /**
         * Stores the argument as is, so null sets the flags back to unset.
         */
        public Builder setSloganPaintFlags(Integer flags) {
            this.sloganPaintFlags = flags;
            return this;
        }

        public Builder setLogBtnText(String logBtnText) {
            this.logBtnText = logBtnText;
            return this;
        }

        public Builder setLogBtnTextColor(int logBtnTextColor) {
            this.logBtnTextColor = logBtnTextColor;
            return this;
        }

        /**
         * Replaces the Integer.MIN_VALUE default; no check is made on the value.
         */
        public Builder setLogBtnTextSize(int logBtnTextSize) {
            this.logBtnTextSize = logBtnTextSize;
            return this;
        }

        public Builder setLogBtnWidth(int logBtnWidth) {
            this.logBtnWidth = logBtnWidth;
            return this;
        }

        public Builder setLogBtnHeight(int logBtnHeight) {
            this.logBtnHeight = logBtnHeight;
            return this;
        }

        public Builder setLogBtnBackgroundPath(String logBtnBackgroundPath) {
            this.logBtnBackgroundPath = logBtnBackgroundPath;
            return this;
        }

        public Builder setLogBtnBackgroundDrawable(Drawable logBtnBackgroundDrawable) {
            this.logBtnBackgroundDrawable = logBtnBackgroundDrawable;
            return this;
        }

        /**
         * Null arguments keep the current edge; setLogBtnOffset(null, null, null, 24) on a new
         * builder sets only the bottom offset to 24.
         */
        public Builder setLogBtnOffset(Integer logBtnOffsetX, Integer logBtnOffsetY, Integer logBtnOffsetRightX, Integer logBtnOffsetBottomY) {


            if(logBtnOffsetX!=null){
                this.logBtnOffsetX = logBtnOffsetX;
            }
            if(logBtnOffsetY!=null){
                this.logBtnOffsetY = logBtnOffsetY;
            }
            if(logBtnOffsetRightX!=null){
                this.logBtnOffsetRightX = logBtnOffsetRightX;
            }
            if(logBtnOffsetBottomY!=null){
                this.logBtnOffsetBottomY = logBtnOffsetBottomY;
            }
            return this;
        }

        /**
         * 设置条款前后的自定义文字，传null的保持不变
         */
        public Builder setPrivacyDecorator(String firstDecorator, String secondDecorator, String thirdDecorator, String fourthDecorator) {

            // Each non-null argument replaces one stored text, while a null keeps the current one,
            // so there is no way through this method to set a text back to null.
            if (firstDecorator != null){
                this.firstDecorator = firstDecorator;
            }

            if (secondDecorator != null){
                this.secondDecorator = secondDecorator;
            }

            if (thirdDecorator != null){
                this.thirdDecorator = thirdDecorator;
            }

            if (fourthDecorator != null){
                this.fourthDecorator = fourthDecorator;
            }

            return this;
        }

        /**
         * Writes both values without null checks, so null replaces the empty defaults.
         */
        public Builder setAppPrivacyOne(String privacyOneName, String privacyOneUrl) {
            this.privacyOneName = privacyOneName;
            this.privacyOneUrl = privacyOneUrl;
            return this;
        }

        /**
         * Returns void, so it cannot appear inside a chain and must be called as its own statement
         * on the builder. It sets both the listener and showByApp in one step.
         */
        public void setOperatorPrivacyClicker(PrivacyClickListener operatorPrivacyClicker,boolean showByApp) {
            this.operatorPrivacyClicker = operatorPrivacyClicker;
            this.showByApp = showByApp;
        }

        /**
         * Stores the listener for the first app term; null clears a listener set earlier.
         */
        public Builder setAppPrivacyOneClicker(PrivacyClickListener appPrivacyOneClicker) {
            this.appPrivacyOneClicker = appPrivacyOneClicker;
            return this;
        }

        public Builder setAppPrivacyTwoClicker(PrivacyClickListener appPrivacyTwoClicker) {
            this.appPrivacyTwoClicker = appPrivacyTwoClicker;
            return this;
        }

        /**
         * Writes both values without null checks, as setAppPrivacyOne does.
         */
        public Builder setAppPrivacyTwo(String privacyTwoName, String privacyTwoUrl) {
            this.privacyTwoName = privacyTwoName;
            this.privacyTwoUrl = privacyTwoUrl;
            return this;
        }

        /**
         * Writes both colors in one call; there is no setter for just one of them.
         */
        public Builder setAppPrivacyColor(int baseColor, int privacyColor) {
            this.baseColor = baseColor;
            this.privacyColor = privacyColor;
            return this;
        }

        /**
         * Same null-skipping rule as the other offset setters.
         */
        public Builder setPrivacyOffset(Integer privacyOffsetX, Integer privacyOffsetY, Integer privacyOffsetRightX, Integer privacyOffsetBottomY)
        {

            if(privacyOffsetX!=null){
                this.privacyOffsetX = privacyOffsetX;
            }
            if(privacyOffsetY!=null){
                this.privacyOffsetY = privacyOffsetY;
            }
            if(privacyOffsetRightX!=null){
                this.privacyOffsetRightX = privacyOffsetRightX;
            }
            if(privacyOffsetBottomY!=null){
                this.privacyOffsetBottomY = privacyOffsetBottomY;
            }

            return this;
        }

        public Builder setCheckboxHidden(boolean checkboxHidden) {
            this.checkboxHidden = checkboxHidden;
            return this;
        }

        public Builder setCheckboxChecked(boolean checkboxChecked) {
            this.checkboxChecked = checkboxChecked;
            return this;
        }

        public Builder setCheckboxCenter(boolean checkboxCenter) {
            this.checkboxCenter = checkboxCenter;
            return this;
        }

        public Builder setPrivacyGravityLeft(boolean privacyGravityLeft) {
            this.privacyGravityLeft = privacyGravityLeft;
            return this;
        }

        // 设置条款字文字大小
        public Builder setPrivacyTextSize(int privacyTextSize){
            this.privacyTextSize = privacyTextSize;
            return this;
        }

        public Builder setSwitchHidden(boolean switchHidden) {
            this.switchHidden = switchHidden;
            return this;
        }

        public Builder setSwitchText(String switchText) {
            this.switchText = switchText;
            return this;
        }

        public Builder setSwitchTextColor(int switchTextColor) {
            this.switchTextColor = switchTextColor;
            return this;
        }

        public Builder setSwitchTextSize(int switchTextSize) {
            this.switchTextSize = switchTextSize;
            return this;
        }

        /**
         * Stores the listener that the config returns from getSwitchClicker; null clears it.
         */
        public Builder setSwitchClicker(View.OnClickListener switchClicker) {
            this.switchClicker = switchClicker;
            return this;
        }

        /**
         * Stores the string as given, null included.
         */
        public Builder setCheckboxDrawable(String checkboxDrawable) {
            this.checkboxDrawable = checkboxDrawable;
            return this;
        }

        /**
         * Non-null arguments replace their edge, nulls keep it; the switch control follows the
         * same four-edge pattern as the other elements.
         */
        public Builder setSwitchOffset(Integer switchOffsetX, Integer switchOffsetY, Integer  switchOffsetRightX, Integer switchOffsetBottomY) {

            if(switchOffsetX!=null){
                this.switchOffsetX = switchOffsetX;
            }
            if(switchOffsetY!=null){
                this.switchOffsetY = switchOffsetY;
            }
            if(switchOffsetRightX!=null){
                this.switchOffsetRightX = switchOffsetRightX;
            }
            if(switchOffsetBottomY!=null){
                this.switchOffsetBottomY = switchOffsetBottomY;
            }
            return this;
        }

        /**
         * Creates the list on first use, then wraps each view with its listener in a new
         * ClickableView and appends it, so views keep their call order. The same view can be added
         * more than once, and neither argument is checked for null.
         */
        public Builder addCustomView(View view, View.OnClickListener viewClickListener) {
            if(customViewList==null){
                customViewList=new ArrayList<>();
            }
            ClickableView clickableView = new ClickableView();
            clickableView.setView(view);
            clickableView.setClickListener(viewClickListener);
            customViewList.add(clickableView);
            return this;
        }

        public Builder setLoadingView(View loadingView) {
            this.loadingView = loadingView;
            return this;
        }

        /**
         * Only this setter changes isDialog; the dialog size, dim amount, gravity and offsets are
         * stored whether or not it is true.
         */
        public Builder setShowDialog(boolean isDialog) {
            this.isDialog = isDialog;
            return this;
        }

        /**
         * Changes only the non-null arguments: setDialogSize(300, null) sets the width to 300 and
         * leaves the height at Integer.MIN_VALUE or its earlier value.
         */
        public Builder setDialogSize(Integer dialogWidth, Integer dialogHeight) {

            if (dialogWidth!=null){
                this.dialogWidth = dialogWidth;
            }

            if (dialogHeight!=null){
                this.dialogHeight = dialogHeight;
            }
            return this;
        }

        /**
         * dialog背景透明度
         * [0-1]
         * 默认是0.3
         * @param dialogDimAmount
         * @return
         */
        public Builder setDialogDimAmount(float dialogDimAmount) {
            this.dialogDimAmount = dialogDimAmount;
            return this;
        }

        public Builder setDialogGravity(int dialogGravity) {
            this.dialogGravity = dialogGravity;
            return this;
        }

        /**
         * Unboxes both arguments straight into int fields without null checks, so a null argument
         * throws NullPointerException, unlike setDialogSize.
         */
        public Builder setDialogOffset(Integer dialogOffsetX,Integer dialogOffsetY) {
            this.dialogOffsetX = dialogOffsetX;
            this.dialogOffsetY = dialogOffsetY;
            return this;
        }

        /**
         * Stores the argument as is; null sets it back to unset.
         */
        public Builder setNavigationBarColor(Integer navigationBarColor) {
            this.navigationBarColor = navigationBarColor;
            return this;
        }

        /**
         * Stores the argument as is; null sets it back to unset.
         */
        public Builder setNavigationBarDividerColor(Integer navigationBarDividerColor) {
            this.navigationBarDividerColor = navigationBarDividerColor;
            return this;
        }

        /**
         * Stores the listener that the config returns from getLoginClicker; null clears it.
         */
        public Builder setLoginClicker(View.OnClickListener loginClicker) {
            this.loginClicker = loginClicker;
            return this;
        }

        /**
         * 设置当发生事件时，点击事件Toast的持续时长
         *
         * @param toastDuration
         * @return
         */
        public Builder setToastDuration(Integer toastDuration) {
            // Replaces the boxed default 0; null is stored as given.
            this.toastDuration = toastDuration;
            return this;
        }

        /**
         * 设置当发生事件时，点击事件Toast的位置
         *
         * @param toastGravity
         * @param xOffset
         * @param yOffset
         * @return
         */
        public Builder setToastGravity(Integer toastGravity, Integer xOffset, Integer yOffset) {
            // Writes all three values unconditionally, so setToastGravity(g, null, null) replaces
            // both 0 offset defaults with null.
            this.toastGravity = toastGravity;
            this.toastXOffset = xOffset;
            this.toastYOffset = yOffset;
            return this;
        }

        /**
         * 设置当发生事件时，点击事件Toast的margin
         *
         * @param horizontalMargin
         * @param verticalMargin
         * @return
         */
        public Builder setToastMargin(Float horizontalMargin, Float verticalMargin){
            // Writes both margins unconditionally; null sets either one back to unset.
            this.toastHorizontalMargin = horizontalMargin;
            this.toastVerticalMargin = verticalMargin;
            return this;
        }

        /**
         * 设置当没有选中协议时,点击事件Toast对应的文案
         *
         * @param uncheckToastText
         * @return
         */
        public Builder setUncheckToastText(CharSequence uncheckToastText){
            // Stores the text without copying; a mutable CharSequence changed later is seen
            // through the config.
            this.uncheckToastText = uncheckToastText;
            return this;
        }

        /**
         * Builds a new config from the builder's current values; the builder stays usable, and
         * later changes to its plain fields do not reach configs already created.
         */
        public AuthUIConfig create() {
            return new AuthUIConfig(this);
        }
    }
}
