// Stand-in for China Mobile's login SDK theme config (com.cmic.soo.sdk.AuthThemeConfig): only the
// getters ClauseDialog reads, with the values of an unconfigured theme (no custom clause layout).
package com.cmic.soo.sdk;

public class AuthThemeConfig {
    private int clauseLayoutResID = -1;
    private String clauseLayoutReturnID;
    private int appLanguageType = 0;
    private int statusBarColor = 0;
    private boolean lightColor = false;

    public int getClauseLayoutResID() {
        return clauseLayoutResID;
    }

    public String getClauseLayoutReturnID() {
        return clauseLayoutReturnID;
    }

    public int getAppLanguageType() {
        return appLanguageType;
    }

    public int getStatusBarColor() {
        return statusBarColor;
    }

    public boolean isLightColor() {
        return lightColor;
    }
}
