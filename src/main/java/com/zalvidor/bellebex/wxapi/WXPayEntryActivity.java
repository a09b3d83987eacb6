package com.zalvidor.bellebex.wxapi;

/**
 * 微信支付的回调入口，把结果以广播 com.zalvidor.bellebex.wechat.pay 转给 STMainActivity / STGameActivity
 */
public class WXPayEntryActivity extends WXEntryActivity {
}
