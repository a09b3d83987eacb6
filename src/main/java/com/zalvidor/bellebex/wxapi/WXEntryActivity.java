/*
 * Receives WeChat SDK callbacks. The activity builds an API object from the shared app id and
 * hands each incoming intent to it, and the SDK calls back onReq or onResp. A response is copied
 * into a bundle and rebroadcast only to this app's package, under an action chosen by response
 * type. The activity finishes after every callback.
 */
package com.zalvidor.bellebex.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bellebex.commonlib.utils.LogUtil;
import com.bellebex.commonlib.utils.WechatUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信授权登陆、分享（及支付，见 WXPayEntryActivity）的回调入口，把结果以广播转给 STMainActivity / STGameActivity
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is created before handleIntent because both the first intent and any later ones go
        // through this object.
        wxApi = WXAPIFactory.createWXAPI(this, WechatUtil.appId, false);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls see the newest callback.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // An intent the SDK cannot handle produces no callback, so the activity logs it and closes
        // itself here.
        if (!wxApi.handleIntent(intent, this)) {
            LogUtil.print(getClass().getSimpleName() + " handleIntent false");
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        LogUtil.print(getClass().getSimpleName() + " type = " + resp.getType() + " errCode = " + resp.errCode);
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String action = null;
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            action = "com.zalvidor.bellebex.wechat.auth";
        } else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            action = "com.zalvidor.bellebex.wechat.share";
            // Share results carry one extra flag besides the SDK's own fields; it is true only for
            // ERR_OK.
            bundle.putBoolean("wechat_share", resp.errCode == BaseResp.ErrCode.ERR_OK);
        } else if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            action = "com.zalvidor.bellebex.wechat.pay";
        }
        // Other response types are not forwarded, but the activity still finishes.
        if (action != null) {
            Intent intent = new Intent(action);
            intent.setPackage(getPackageName());
            intent.putExtras(bundle);
            sendBroadcast(intent);
        }
        finish();
    }
}
