/*
 * Tests WechatDelegate's sign-in, share and payment paths on a machine without WeChat. The
 * delegate helper runs init and then swaps the private wxApi field for a dynamic proxy. The proxy
 * records the first argument of each sendReq and registerApp call in sent, so assertions read the
 * outgoing requests in call order. Payment outcomes arrive as PayEvents on the default EventBus,
 * and the iPayNow plugin's canned answer is cleared after each test. Response-mapping tests
 * round-trip SendAuth.Resp and PayResp through a Bundle and call onAuthResponse and onPayResponse
 * directly.
 */
package com.zalvidor.sdklib.wechat;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.bellebex.commonlib.event.PayEvent;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.zalvidor.main.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WechatDelegateTest {
    /**
     * Mixed types in call order: a pay call, for example, records the appid String from
     * registerApp and then the PayReq.
     */
    private final List<Object> sent = new ArrayList<>();   // requests and registered app ids
    private final List<PayEvent> events = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        IpaynowPlugin.answerForTest(null);
    }

    @Subscribe
    public void onPay(PayEvent event) {
        events.add(event);
    }

    /** init, then WeChat's handle replaced by one that records what would go to WeChat. */
    private WechatDelegate delegate(String appId) throws Exception {
        WechatDelegate delegate = new WechatDelegate();
        delegate.init(activity, appId);
        // The proxy implements only IWXAPI. Calls other than sendReq and registerApp get false if
        // they return boolean, and null otherwise. A null return for any other primitive type,
        // such as int, makes the proxy call throw NullPointerException.
        IWXAPI api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (p, m, a) -> {
                    if (m.getName().equals("sendReq") || m.getName().equals("registerApp")) {
                        sent.add(a[0]);
                        // Returning true makes the delegate see each request as accepted.
                        return true;
                    }
                    return m.getReturnType() == boolean.class ? false : null;
                });
        // Found by name, so renaming the wxApi field in WechatDelegate makes getDeclaredField
        // throw NoSuchFieldException here.
        Field f = WechatDelegate.class.getDeclaredField("wxApi");
        f.setAccessible(true);
        f.set(delegate, api);
        return delegate;
    }

    private static String encode(String s) throws Exception {
        // The pay methods are handed URL-encoded orders. For example, "a=b&c" becomes "a%3Db%26c",
        // which the delegate must decode before it splits on & and =.
        return URLEncoder.encode(s, "UTF-8");
    }

    @Test
    public void initWithoutAppIdSharesNothingAndWeChatIsAbsent() throws Exception {
        // Not installed both before and after init, because no WeChat package exists under
        // Robolectric.
        assertFalse(new WechatDelegate().isWXAppInstalled());
        WechatDelegate real = new WechatDelegate();
        real.init(activity, "wx0001");
        assertFalse(real.isWXAppInstalled());        // no WeChat on this machine

        // With a null app id, shareText records neither a registerApp nor a sendReq.
        delegate(null).shareText(1, "hello");
        assertTrue(sent.isEmpty());
    }

    @Test
    public void signInAsksForBaseAndUserInfo() throws Exception {
        delegate("wx0001").signIn();
        SendAuth.Req req = (SendAuth.Req) sent.get(0);
        assertEquals("snsapi_base,snsapi_userinfo", req.scope);
        assertEquals("bellebex", req.state);
    }

    @Test
    public void shareSceneTypes() throws Exception {
        WechatDelegate d = delegate("wx0001");
        // Scene 1 maps to session and 2 to timeline. Any other value, such as 7, keeps the scene a
        // new Req starts with.
        d.shareText(1, "a");
        d.shareText(2, "b");
        d.shareText(7, "c");
        assertEquals(SendMessageToWX.Req.WXSceneSession, ((SendMessageToWX.Req) sent.get(0)).scene);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) sent.get(1)).scene);
        assertEquals(new SendMessageToWX.Req().scene, ((SendMessageToWX.Req) sent.get(2)).scene);
        assertEquals("b", ((WXTextObject) ((SendMessageToWX.Req) sent.get(1)).message.mediaObject).text);
    }

    @Test
    public void shareImageAndWebpage() throws Exception {
        // shareCapture reads an image file from a path, so a real 400×300 PNG is written to the
        // cache directory first.
        File png = new File(activity.getCacheDir(), "capture.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        WechatDelegate d = delegate("wx0001");
        d.shareCapture(2, png.getPath());
        // Icon 0 means no thumbnail; a drawable id, here wxshare, yields thumbnail bytes.
        d.shareWebpage(1, "https://example.com/p", "title", "desc", 0);
        d.shareWebpage(1, "https://example.com/p", "title", "desc", R.drawable.wxshare);

        SendMessageToWX.Req image = (SendMessageToWX.Req) sent.get(0);
        assertTrue(image.message.mediaObject instanceof WXImageObject);
        assertTrue(image.message.thumbData.length > 0);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, image.scene);
        SendMessageToWX.Req page = (SendMessageToWX.Req) sent.get(1);
        assertEquals("https://example.com/p", ((WXWebpageObject) page.message.mediaObject).webpageUrl);
        assertEquals("title", page.message.title);
        assertNull(page.message.thumbData);          // icon 0: no thumbnail
        assertTrue(((SendMessageToWX.Req) sent.get(2)).message.thumbData.length > 0);
    }

    @Test
    public void payParsesTheOrderIntoAPayReq() throws Exception {
        // The order repeats sign and has an entry with an empty key ("=orphan"). pay accepts both:
        // the later sign overwrites the earlier one, and the empty-key entry raises no error.
        delegate("wx0001").pay(encode("appid=wxOrder&partnerid=p1&prepayid=pp1&package=Sign=WXPay"
                + "&noncestr=n1&timestamp=1700000000&sign=first&sign=last&=orphan"));
        assertEquals("wxOrder", sent.get(0));       // registered again under the order's appid
        PayReq req = (PayReq) sent.get(1);
        assertEquals("p1", req.partnerId);
        assertEquals("pp1", req.prepayId);
        assertEquals("Sign=WXPay", req.packageValue);
        assertEquals("n1", req.nonceStr);
        assertEquals("1700000000", req.timeStamp);
        assertEquals("last", req.sign);             // a repeated key keeps its last value
    }

    @Test
    public void ordersWithoutEqualsOrWithEmptyKey() throws Exception {
        WechatDelegate d = delegate("wx0001");
        // A pair without '=' makes pay and miniProgramPay throw StringIndexOutOfBoundsException.
        // An empty order sends nothing at all.
        assertThrows(StringIndexOutOfBoundsException.class, () -> d.pay(encode("appid=wx1&broken")));
        assertThrows(StringIndexOutOfBoundsException.class,
                () -> d.miniProgramPay(encode("appid=wx1&broken"), activity));
        d.pay("");
        assertTrue(sent.isEmpty());

        // wftPay / wftMiniProgramPay parse the order and stop; a bad pair abandons it
        ShadowLog.clear();
        // An empty key ("=x") and a pair without '=' ("broken") each log "orderinfo error" once,
        // giving 2. "empty=" parses to an empty value, which is logged as a key/value line.
        d.wftPay(encode("token_id=t1&=x"), activity);
        d.wftMiniProgramPay(encode("token_id=t2&broken"), activity);
        d.wftPay(encode("token_id=t3&empty="), activity);
        String logs = logs();
        // The limit -1 keeps trailing empty parts, so parts minus one equals the number of
        // occurrences: two hits give three parts.
        assertEquals(2, logs.split("orderinfo error", -1).length - 1);
        assertTrue(logs.contains("key = token_id value = t3"));
        assertTrue(logs.contains("key = empty value = \n"));
        assertTrue(sent.isEmpty());
    }

    /**
     * Each message of the bellebex tag is followed by '\n', so a line ending in "value = \n" shows
     * that the value was empty.
     */
    private static String logs() {
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("bellebex")) {
            sb.append(item.msg).append('\n');
        }
        return sb.toString();
    }

    @Test
    public void nowWapPayGoesThroughIPayNowIntoAPayEvent() throws Exception {
        WechatDelegate d = delegate("wx0001");
        // The first call has no plugin answer set and posts an unpaid event. The second, answered
        // "success", posts a paid one; both are on channel 2.
        d.nowWapPay(encode("mhtOrderNo=42&sign=abc"), activity);
        IpaynowPlugin.answerForTest("success");
        d.nowWapPay(encode("mhtOrderNo=43&sign=abc"), activity);
        assertEquals(2, events.size());
        assertEquals(2, events.get(0).getPayChannel());
        assertFalse(events.get(0).isPayResult());     // iPayNow answers unpaid by default
        assertEquals(2, events.get(1).getPayChannel());
        assertTrue(events.get(1).isPayResult());
    }

    @Test
    public void authAndPayCodesAreMapped() {
        WechatDelegate d = new WechatDelegate();
        // Auth mapping: errCode 0 gives code "1" with the response code as auth, -2 gives "3", and
        // -4 gives "2", both with an empty auth.
        assertAuth(d, 0, "c0de", "1", "c0de");
        assertAuth(d, -2, "x", "3", "");             // user cancel
        assertAuth(d, -4, "x", "2", "");             // denied: failure

        // Pay mapping: 0 gives code "1", the returnKey as receipt and success "1". -1 and -2 give
        // "2" and "3" with an empty receipt and success "0". -3 produces an empty map.
        assertPay(d, 0, "rk", "1", "rk", "1");
        assertPay(d, -1, "rk", "2", "", "0");
        assertPay(d, -2, "rk", "3", "", "0");
        assertTrue(payBundle(d, -3, "rk").isEmpty());
    }

    /**
     * Builds the response as a Bundle via toBundle, which is the form the delegate's response
     * methods take.
     */
    private static void assertAuth(WechatDelegate d, int errCode, String code, String expCode, String expAuth) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        Bundle b = new Bundle();
        resp.toBundle(b);
        Map<String, String> m = d.onAuthResponse(b);
        assertEquals(expCode, m.get("code"));
        assertEquals(expAuth, m.get("auth"));
    }

    private static Map<String, String> payBundle(WechatDelegate d, int errCode, String returnKey) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.returnKey = returnKey;
        Bundle b = new Bundle();
        resp.toBundle(b);
        return d.onPayResponse(b);
    }

    private static void assertPay(WechatDelegate d, int errCode, String key, String code, String receipt, String ok) {
        Map<String, String> m = payBundle(d, errCode, key);
        assertEquals(code, m.get("code"));
        assertEquals(receipt, m.get("receipt"));
        assertEquals(ok, m.get("success"));
    }
}
