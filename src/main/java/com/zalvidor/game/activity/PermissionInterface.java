package com.zalvidor.game.activity;

/**
 * 权限处理接口
 *
 */
public interface PermissionInterface {
    /**
     * 请求权限回调方法
     */
    boolean requestPermissionResult(boolean requestResult);
}
