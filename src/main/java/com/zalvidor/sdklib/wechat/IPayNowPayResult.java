/*
 * Logs each plugin payment result and posts exactly one PayEvent per callback on the default
 * EventBus.
 */
package com.zalvidor.sdklib.wechat;

import com.bellebex.commonlib.event.PayEvent;
import com.bellebex.commonlib.utils.LogUtil;
import com.ipaynow.plugin.api.IpaynowPlugin;

import org.greenrobot.eventbus.EventBus;

/**
 * 现在支付(微信wap)结果，转成PayEvent交给STGameActivity.handlePayResult（渠道2：微信）
 */
public class IPayNowPayResult implements IpaynowPlugin.PayResultReceiver {

    @Override
    public void onPayResult(String resultCode, String message) {
        LogUtil.print("ipaynow pay resultCode = " + resultCode + " message = " + message);
        // Only "success", in any letter case, counts as paid. Any other code, including null, is
        // posted as a failure with the code in its message, for example "wechat null".
        if ("success".equalsIgnoreCase(resultCode)) {
            EventBus.getDefault().post(new PayEvent(2, true, "wechat success"));
        } else {
            EventBus.getDefault().post(new PayEvent(2, false, "wechat " + resultCode));
        }
    }
}
