/*
 * A bound service whose AIDL binder passes role, gameplay, payment and login calls from a client,
 * possibly in another process, to the YiDunDelegate, UmengDelegate and OpenInstallDelegate code in
 * this process. It also hands the client the info string that YiDunInfoReceiver last stored, and
 * clears it once read.
 */
package com.zalvidor.game.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bellebex.commonlib.utils.LogUtil;
import com.zalvidor.game.IYidunAidlInterface;
import com.zalvidor.sdklib.open_install.OpenInstallDelegate;
import com.zalvidor.sdklib.umeng.UmengDelegate;
import com.zalvidor.sdklib.yidun.YiDunDelegate;
import com.zalvidor.sdklib.yidun.YiDunInfoReceiver;

public class YidunService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // A new binder is made on each bind. It holds no state of its own, so every binder reads
        // and clears the same shared receiver info.
        return new YidunBinder();
    }

    static class YidunBinder extends IYidunAidlInterface.Stub {

        @Override
        public String getData() {
            // Among callers of getData, the read and the reset to null happen as one step under
            // lockObj, so a stored string is returned to at most one caller.
            synchronized (YiDunInfoReceiver.lockObj) {
                if (YiDunInfoReceiver.receiverInfo != null) {
                    String info = YiDunInfoReceiver.receiverInfo;
                    YiDunInfoReceiver.receiverInfo = null;
                    return info;
                }
            }
            // Returned when nothing is stored or the string was already taken, so the caller gets
            // an empty string rather than null.
            return "";
        }

        @Override
        public void setGuid(long guid) {
        }

        @Override
        public void setRoleInfo(String roleId, String roleName, String roleAccount, String roleServer, String gameJson) {
            LogUtil.print("YidunService roleId:" + roleId + " roleName:" + roleName
                    + " roleAccount:" + roleAccount
                    + " roleServer:" + roleServer
                    + " gameJson:" + gameJson);
            YiDunDelegate.getInstance().setRoleInfo(roleId, roleName, roleAccount, roleServer, gameJson);
        }

        @Override
        public void setHTPImpIoctl(int gamePlayId, int sceneId) {
            LogUtil.print("YidunService gamePlayId:" + gamePlayId + " sceneId:" + sceneId);
            YiDunDelegate.getInstance().setHTPImpIoctl(gamePlayId, sceneId);
        }

        @Override
        public void startPay(String trade_no,String product_name,String money,String extra) {
            UmengDelegate.startPay(trade_no, product_name, money, extra);
            // Each payment step goes to UmengDelegate first and is then reported to
            // OpenInstallDelegate under a fixed event name.
            OpenInstallDelegate.report("startPay");
        }

        @Override
        public void finishPay(int payPlatformType) {
            UmengDelegate.finishPay(payPlatformType);
            OpenInstallDelegate.report("finishPay");
        }

        @Override
        public void login(String uid) {
            UmengDelegate.login(uid);
        }

    }
}
