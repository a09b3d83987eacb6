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
 * 微信支付的回调入口，把结果以广播 com.zalvidor.bellebex.wechat.pay 转给 STMainActivity / STGameActivity
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, WechatUtil.appId, false);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (!wxApi.handleIntent(intent, this)) {
            LogUtil.print("WXPayEntryActivity handleIntent false");
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        LogUtil.print("WXPayEntryActivity type = " + resp.getType() + " errCode = " + resp.errCode);
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Bundle bundle = new Bundle();
            resp.toBundle(bundle);
            Intent intent = new Intent("com.zalvidor.bellebex.wechat.pay");
            intent.setPackage(getPackageName());
            intent.putExtras(bundle);
            sendBroadcast(intent);
        }
        finish();
    }
}
