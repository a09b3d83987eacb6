/*
 * Bridges static calls to the Alipay SDK: init stores the activity that later payments and
 * authorizations use, pay URL-decodes an order string and runs PayTask.payV2 on a new thread, and
 * auth runs AuthTask.authV2 the same way. Both worker threads send their result map to the shared
 * mHandler, which wraps it in PayResult or AuthResult, shows a toast and, for payments, posts a
 * PayEvent with the success flag on the default EventBus. init must be called first, since every
 * SDK task and toast uses the stored activity.
 */
package com.zalvidor.sdklib.ali;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.PayTask;
import com.bellebex.commonlib.event.PayEvent;
import com.bellebex.commonlib.utils.LogUtil;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

public class AliPayActivity extends FragmentActivity {

    private static final int SDK_PAY_FLAG = 1;

    private static final int SDK_AUTH_FLAG = 2;

    /**
     * Static so the static pay, auth and handler code can reach it; it stays null until init runs.
     */
    private static Activity mActivity;

    public static void init(Activity activity) {
        mActivity = activity;
    }

    public static void pay(String encodedOrderInfo) {
        LogUtil.print("java pay = " + encodedOrderInfo);
        try {
            // The order string arrives URL-encoded; if decoding throws, the exception is caught
            // and ignored and no payment thread starts.
            final String orderInfo = URLDecoder.decode(encodedOrderInfo, "UTF-8");
            Runnable payRunnable = new Runnable() {

                @Override
                public void run() {
                    PayTask alipay = new PayTask(mActivity);
                    Map<String, String> result = alipay.payV2(orderInfo, true);
                    Message msg = new Message();
                    msg.what = SDK_PAY_FLAG;
                    msg.obj = result;
                    // The result map is handed to the handler rather than processed on this worker
                    // thread.
                    mHandler.sendMessage(msg);
                }
            };
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        } catch (Exception ex) {
        }
    }

    public static void auth(String info) {
        Runnable authRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造AuthTask 对象
                AuthTask authTask = new AuthTask(mActivity);
                // 调用授权接口，获取授权结果
                Map<String, String> result = authTask.authV2(info, true);
                Message msg = new Message();
                msg.what = SDK_AUTH_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread authThread = new Thread(authRunnable);
        authThread.start();
    }

    /**
     * Tells the two result kinds apart by msg.what: SDK_PAY_FLAG for pay, SDK_AUTH_FLAG for auth;
     * any other value is ignored.
     */
    private static Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();

                    LogUtil.print("java pay status = " + resultStatus + " info = " + resultInfo);
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(mActivity, "支付成功", Toast.LENGTH_SHORT).show();
                        // Each pay result posts exactly one PayEvent: true only for status "9000",
                        // false for any other status, so listeners hear back either way.
                        EventBus.getDefault().post(new PayEvent(1, true, "alipay success"));
                    } else {
                        Toast.makeText(mActivity, "支付失败 = " + resultStatus, Toast.LENGTH_SHORT).show();
                        EventBus.getDefault().post(new PayEvent(1, false, "alipay failure"));
                    }
                    break;
                }
                case SDK_AUTH_FLAG: {
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Toast.makeText(mActivity, "授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();
                    } else {
                        // 其他状态值则为授权失败
                        Toast.makeText(mActivity, "授权失败" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();

                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Instance method, so it uses a live activity of this class as context rather than the stored
     * mActivity.
     */
    public void getSDKVersion() {
        PayTask payTask = new PayTask(this);
        String version = payTask.getVersion();
        Toast.makeText(this, version, Toast.LENGTH_SHORT).show();
    }

    private static String getOutTradeNo() {
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss", Locale.getDefault());
        Date date = new Date();
        String key = format.format(date);

        Random random = new Random();
        key = key + random.nextInt();
        // Keeps the first 15 characters of the 10-character MMddHHmmss stamp followed by the
        // random int's digits; e.g. a stamp followed by "-482913" keeps the stamp, the minus sign
        // and four digits.
        key = key.substring(0, 15);
        return key;
    }
}
