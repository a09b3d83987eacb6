package com.zalvidor.game;

interface IYidunAidlInterface {
    String getData();
    void setGuid(long guid);
    void setRoleInfo(String roleId, String roleName, String roleAccount, String roleServer, String gameJson);
    void setHTPImpIoctl(int gamePlayId, int sceneId);
    void startPay(String trade_no, String product_name, String money, String extra);
    void finishPay(int payPlatformType);
    void login(String uid);
}
