/*
 * Wraps the WeChat Open SDK and a payment plugin behind one object that an Android host drives for
 * sign-in, payment, mini-program launches and sharing. init must run first: it stores the activity
 * and app id, creates the shared IWXAPI handle, and sets up the payment plugin that nowWapPay
 * uses. The payment methods take a URL-encoded query string, decode it, split it into key=value
 * pairs and copy chosen keys into a request. The share methods build a media message and send it
 * to a chat or the timeline. Replies that the host receives come back through onAuthResponse and
 * onPayResponse, which turn the SDK result bundles into small string maps.
 */
package com.zalvidor.sdklib.wechat;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.ipaynow.plugin.api.IpaynowPlugin;
import com.bellebex.commonlib.utils.LogUtil;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class WechatDelegate {
    /**
     * Width and height in pixels of the square thumbnails built by shareCapture and shareWebpage;
     * images of any aspect ratio are stretched to this square.
     */
    private final int THUMB_SIZE = 100;
    private final int IMAGE_SIZE = 32768;

    private Activity mActivity = null;
    /**
     * Stays empty until init runs with a non-empty id; while it is empty, every share method
     * returns without sending anything.
     */
    private String appID = "";
    /**
     * Created in init. isWXAppInstalled and pay check it for null, so before init they return
     * false or do nothing.
     */
    private IWXAPI wxApi;
    private IpaynowPlugin payNowPlugin;
    private IPayNowPayResult iPayNowPayResult;

    public WechatDelegate() {

    }

    /**
     * A null app id is stored as empty, so appID is never null after this call. Each call creates
     * a new result receiver and a new IWXAPI and registers the id with it.
     */
    public void init(Activity activity, String wxAppId) {
        mActivity = activity;
        if (wxAppId == null) {
            wxAppId = "";
        }
        appID = wxAppId;
        iPayNowPayResult = new IPayNowPayResult();
        LogUtil.print("wx appId = " + wxAppId);
        wxApi = WXAPIFactory.createWXAPI(activity, wxAppId, true);
        wxApi.registerApp(wxAppId);

        // Keeps the plugin that init set up on this activity; nowWapPay sends orders through this
        // field.
        payNowPlugin = IpaynowPlugin.getInstance().init(activity);
    }

    public boolean isWXAppInstalled() {
        if (wxApi != null) {
           return wxApi.isWXAppInstalled();
        }
        return false;
    }

    /**
     * Example: "appid%3Dwx1%26sign%3Da%3Db" decodes to "appid=wx1&sign=a=b", which gives appId
     * "wx1" and sign "a=b". Keys missing from the string leave their PayReq fields null. When a
     * key appears twice, the later value wins because HashMap.put replaces the earlier one.
     */
    public void pay(String encodeReq) {
        if (encodeReq == null || encodeReq.equals("")) {
            return;
        }

        String signReq = "";
        try {
            // URLDecoder also turns '+' into a space. A decoding exception is logged and the
            // payment is dropped without any callback.
            signReq = URLDecoder.decode(encodeReq, "UTF-8");
        } catch (Exception e) {
            LogUtil.printExceptionInfo(e);
            return;
        }

        if (signReq == null || signReq.equals("")) {
            return;
        }

        PayReq request = new PayReq();

        Map<String, String> signParams = new HashMap<String, String>();
        String[] pairs = signReq.split("&");
        for (String pair : pairs) {
            // Only the first '=' splits a pair, so any '=' after it stays in the value, as base64
            // padding in a sign would.
            int i = pair.indexOf("=");
            String key = pair.substring(0, i);
            String value = pair.substring(i + 1, pair.length());
            LogUtil.print("key = " + key + " value = " + value);
            signParams.put(key, value);
        }

        request.appId   = signParams.get("appid");
        request.partnerId = signParams.get("partnerid");
        request.packageValue = signParams.get("package");
        request.timeStamp = signParams.get("timestamp");
        request.prepayId = signParams.get("prepayid");
        request.nonceStr = signParams.get("noncestr");
        request.sign = signParams.get("sign");

        if (wxApi != null) {
            // Registers the appid carried in the request just before sending, so the payment runs
            // under that id and not necessarily the one given to init.
            wxApi.registerApp(request.appId);
            wxApi.sendReq(request);
        }
    }

    /**
     * Any decoding exception is logged and turned into an empty string, so callers need to test
     * only for empty.
     */
    private String urlDecodeString(String str) {
        String decode = "";

        try {
            decode = URLDecoder.decode(str, "UTF-8");
        } catch (Exception e) {
            LogUtil.printExceptionInfo(e);
        }

        if (decode == null) {
            decode = "";
        }
        return decode;
    }

    /**
     * Unlike the other payment methods, this one builds its own IWXAPI for the request's appid
     * instead of using wxApi, and it does not register that id.
     */
    public void miniProgramPay(String encodeReq, Activity activity) {
        String signReq = urlDecodeString(encodeReq);
        if (signReq.equals("")) return;

        String[] pairs = signReq.split("&");
        HashMap<String, String> map = new HashMap<>();
        for (String pair : pairs) {
            int i = pair.indexOf("=");
            String key = pair.substring(0, i);
            String value = pair.substring(i + 1, pair.length());
            map.put(key, value);
        }

        IWXAPI miniProgramApi = WXAPIFactory.createWXAPI(activity, map.get("appid"));
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = map.get("mini_programid");
        // Example: orderid=42 and rechargeamount=6 give
        // "pages/pay/index?orderid=42&rechargeamount=6". If a key is absent, string concatenation
        // puts the literal text "null" in its place.
        req.path = "pages/pay/index?orderid=" +  map.get("orderid") + "&rechargeamount=" + map.get("rechargeamount");
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        miniProgramApi.sendReq(req);
    }

    public void wftPay(String encodeReq, Activity activity) {
        // Decoding and parsing run later on the UI thread, so this method returns before any of
        // that work happens.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (encodeReq == null || encodeReq.equals("")) {
                    return;
                }

                String orderInfo = "";
                try {
                    orderInfo = URLDecoder.decode(encodeReq, "UTF-8");
                } catch (Exception e) {
                    LogUtil.printExceptionInfo(e);
                    return;
                }

                if (orderInfo == null || orderInfo.equals("")) {
                    return;
                }

                LogUtil.print("orderinfo = " + orderInfo);
                Map<String, String> orderMap = new HashMap<>();
                String[] array = orderInfo.split("&");
                for (String val : array) {
                    int i = val.indexOf("=");
                    // A result of -1 (no '=') or 0 (empty key) stops the whole parse at the first
                    // bad pair; it is not just skipped. For "a=1&b", parsing stops when it reaches
                    // "b".
                    if (i <= 0 || i >= val.length()) {
                        LogUtil.print("orderinfo error  i <= 0");
                        return;
                    }

                    String key = val.substring(0, i);
                    String value = val.substring(i + 1, val.length());
                    LogUtil.print("key = " + key + " value = " + value);
                    orderMap.put(key, value);
                }
                String tokenID = orderMap.get("token_id");
            }
        });
    }

    public void wftMiniProgramPay(String encodeReq, Activity activity) {
        // Runs the same guarded decode and parse as wftPay, also on the UI thread, and reads
        // token_id, appid and mini_programid from the result.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (encodeReq == null || encodeReq.equals("")) {
                    return;
                }

                String orderInfo = "";
                try {
                    orderInfo = URLDecoder.decode(encodeReq, "UTF-8");
                } catch (Exception e) {
                    LogUtil.printExceptionInfo(e);
                    return;
                }

                if (orderInfo == null || orderInfo.equals("")) {
                    return;
                }

                LogUtil.print("orderinfo = " + orderInfo);
                Map<String, String> orderMap = new HashMap<>();
                String[] array = orderInfo.split("&");
                for (String val : array) {
                    int i = val.indexOf("=");
                    if (i <= 0 || i >= val.length()) {
                        LogUtil.print("orderinfo error  i <= 0");
                        return;
                    }

                    String key = val.substring(0, i);
                    String value = val.substring(i + 1, val.length());

                    orderMap.put(key, value);
                    LogUtil.print("key = " + key + " value = " + value);
                }
                String tokenID = orderMap.get("token_id");
                String wxAppId = orderMap.get("appid");
                String originId = orderMap.get("mini_programid");
            }
        });
    }

    /**
     * The decoded order string is passed to the plugin unchanged; no key=value parsing happens
     * here.
     */
    public void nowWapPay(String encodeReq, Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (encodeReq == null || encodeReq.equals("")) {
                    return;
                }

                String orderInfo = "";
                try {
                    orderInfo = URLDecoder.decode(encodeReq, "UTF-8");
                } catch (Exception e) {
                    LogUtil.printExceptionInfo(e);
                    return;
                }

                if (orderInfo == null || orderInfo.equals("")) {
                    return;
                }

                LogUtil.print("orderinfo = " + orderInfo);
                // The receiver is set before pay so that the plugin's result reaches
                // iPayNowPayResult. payNowPlugin is null until init has run.
                payNowPlugin.setCallResultReceiver(iPayNowPayResult);
                payNowPlugin.pay(orderInfo);
            }
        });
    }

    /**
     * sceneType 1 sends to a chat session and 2 to the timeline. Any other value leaves req.scene
     * as SendMessageToWX.Req sets it by default.
     */
    public void shareText(int sceneType, String text) {
        if (appID == null || appID.isEmpty()) {
            return;
        }

        WXTextObject textObj = new WXTextObject();
        textObj.text = text;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The message text is the transaction prefix. For example, "hi" sent at 12345 ms gives
        // "hi12345".
        req.transaction = buildTransaction(text);
        req.message = msg;

        if (sceneType == 1) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else if (sceneType == 2) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }

        wxApi.sendReq(req);
    }

    /**
     * Reads the image file at half resolution in RGB_565, sends that bitmap as the image, and
     * derives a thumbnail from it.
     */
    public void shareCapture(int sceneType, String imagePath) {
        if (appID == null || appID.isEmpty()) {
            return;
        }

        LogUtil.print("path = " + imagePath);

        Bitmap bmp = getRGB565Bitmap(imagePath);
        LogUtil.print("after compress = " + String.valueOf(bmp.getByteCount() / 1024) + "K");

        WXImageObject imageObject = new WXImageObject(bmp);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;

        // Scaled to THUMB_SIZE square with filtering. The full bitmap is recycled only after this
        // scaling, because the thumbnail is built from it.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
        bmp.recycle();
        bmp = null;

        // Passing true makes bmpToByteArray recycle thumbBmp once its JPEG bytes are captured.
        msg.thumbData = bmpToByteArray(thumbBmp, true);
        LogUtil.print("thumbBmp data = " + String.valueOf(msg.thumbData.length / 1024) + "K");

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;

        if (sceneType == 1) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else if (sceneType == 2) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }

        // The boolean from sendReq only tells whether the request was handed off; the message is
        // logged and the method returns nothing.
        if (wxApi.sendReq(req)) {
            LogUtil.print("share capture success");
        } else {
            LogUtil.print("share capture false");
        }
    }

    /**
     * icon is a drawable resource id, and 0 means no thumbnail. Decoding it uses mActivity, so
     * init must have run first.
     */
    public void shareWebpage(int sceneType, final String webpageUrl, final String title, final String description, final int icon) {

        if (appID == null || appID.isEmpty()) {
            return;
        }

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webpageUrl;
        final WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;

        if (0 != icon) {
            Bitmap iconBmp = BitmapFactory.decodeResource(mActivity.getResources(), icon);
            Bitmap thumbBmp = Bitmap.createScaledBitmap(iconBmp, THUMB_SIZE, THUMB_SIZE, true);
            // createScaledBitmap hands back the same bitmap when it already has the thumbnail size;
            // only a separate copy frees the original.
            if (thumbBmp != iconBmp) {
                iconBmp.recycle();
            }
            msg.thumbData = WechatDelegate.bmpToByteArray(thumbBmp, true);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;

        if (sceneType == 1) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else if (sceneType == 2) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }

        wxApi.sendReq(req);
    }

    /**
     * Encodes as JPEG at quality 100 into memory. The bitmap is recycled only after compress has
     * written all of its bytes, so the returned array is complete.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);

        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            LogUtil.printExceptionInfo(e);
        }
        return result;
    }

    /**
     * inSampleSize 2 halves each side, and RGB_565 uses 2 bytes per pixel. For example, a
     * 1080x1920 file becomes 540x960, or 1,036,800 bytes, which shareCapture logs as 1012K.
     */
    public static Bitmap getRGB565Bitmap(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;          //同时设置才会有效
        options.inInputShareable = true;     //当系统内存不够时候图片自动被回收
        options.inSampleSize = 2;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * A null type gives only the current millisecond count. Two calls with the same type in the
     * same millisecond return the same id.
     */
    private static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    //微信授权登陆
    public void signIn() {
        // The result does not come back from this call. It arrives later as a bundle that the host
        // passes to onAuthResponse.
        SendAuth.Req req = new SendAuth.Req();
        req.state = "bellebex";
        req.scope = "snsapi_base,snsapi_userinfo";
        wxApi.sendReq(req);
    }

    //微信回调
    public Map<String, String> onAuthResponse(Bundle extras) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.fromBundle(extras);

        Map<String, String> result = new HashMap<String, String>(2);
        LogUtil.print("wx auth errCode = " + resp.errCode);
        if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            result.put("code", String.valueOf(WXAuthCode.CANCEL.value()));
            result.put("auth", "");
        }  else if (resp.errCode != BaseResp.ErrCode.ERR_OK ) {
            result.put("code", String.valueOf(WXAuthCode.FAILURE.value()));
            result.put("auth", "");
        } else {
            result.put("code", String.valueOf(WXAuthCode.SUCCESS.value()));
            result.put("auth", resp.code);
        }
        return result;
    }

    /**
     * Example: ERR_OK gives {code=1, receipt=returnKey, success=1}, ERR_COMM gives code 2 and
     * ERR_USER_CANCEL gives code 3, both with an empty receipt and success 0. Any other errCode
     * returns an empty map.
     */
    public Map<String, String> onPayResponse(Bundle extras) {
        PayResp resp = new PayResp();
        resp.fromBundle(extras);

        Map<String, String> result = new HashMap<String, String>(3);
        LogUtil.print("wx pay code = " + resp.errCode);
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                //微信支付成功
                LogUtil.print("wechat pay success");
                result.put("code", "1");
                result.put("receipt", resp.returnKey);
                result.put("success", "1");
                break;
            case BaseResp.ErrCode.ERR_COMM:
                //微信支付失败
                LogUtil.print("wechat pay failure");
                result.put("code", "2");
                result.put("receipt", "");
                result.put("success", "0");
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                //微信支付取消
                LogUtil.print("wechat pay cancel");
                result.put("code", "3");
                result.put("receipt", "");
                result.put("success", "0");
                break;
            default:
                break;
        }
        return result;
    }
}
