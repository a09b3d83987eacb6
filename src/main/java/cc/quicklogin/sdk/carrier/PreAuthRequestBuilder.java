/*
 * Builds the CarrierRequest for one operator type, which a carrier auth class later sends over the
 * cellular network, and wraps it in a PreAuthResult. Each branch loads that operator's config from
 * ConfigStore and falls back to a default CarrierConfig when none parses. It then fills the URL,
 * method, body and content type, and signs the request: MD5 for CM and CU, HMAC-SHA1 for CT. The
 * CT branch also stores a random secret on the request, which ChinaTelecomAuth needs to decrypt
 * the reply. Only the slot for the given operator is filled.
 */
package cc.quicklogin.sdk.carrier;

import android.annotation.SuppressLint;
import android.content.Context;

import cc.quicklogin.common.util.Logger;
import cc.quicklogin.common.util.Md5Hasher;
import cc.quicklogin.common.util.AesCipher;
import cc.quicklogin.sdk.core.ConfigStore;
import cc.quicklogin.sdk.core.ConfigParser;
import cc.quicklogin.sdk.core.RsaUtils;
import cc.quicklogin.sdk.core.Sha1Hmac;
import cc.quicklogin.sdk.core.SignAlgorithm;
import cc.quicklogin.sdk.model.CarrierConfig;
import cc.quicklogin.sdk.model.CarrierRequest;
import cc.quicklogin.sdk.model.PreAuthResult;
import cc.quicklogin.sdk.open.OperatorType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PreAuthRequestBuilder {

    /**
     * Each call returns a new PreAuthResult. A failure inside a branch is not rethrown; what ends
     * up in the result then depends on the branch, as noted below.
     */
    @SuppressWarnings("SuspiciousNameCombination")
    public static PreAuthResult buildPreRequest(Context context, String phone, OperatorType operatorType) {
        final ConfigStore configStore = ConfigStore.getInstance(context);
        PreAuthResult result = new PreAuthResult();
        CarrierRequest carrierRequest;
        switch (operatorType) {
            case CM:
                //请求移动接口
                CarrierConfig cmConfig = ConfigParser.parseInitParams(configStore.getCmInfo());
                if (cmConfig == null) {
                    Logger.debug("移动预取号未获取到配置信息，使用SDK默认配置信息");
                    cmConfig = new CarrierConfig();
                }
                carrierRequest = new CarrierRequest();
                try {
                    carrierRequest.setUrl("https://verify.cmpassport.com/h5/getMobile");
                    carrierRequest.setMethod("post");

                    // CM reads its config values with index 0; CT uses 1 and CU uses 2.
                    String appId = cmConfig.getAppId(0);
                    String appKey = cmConfig.getAppKey(0);
                    String businessType = cmConfig.getBusinessType(0);
                    String version = cmConfig.getVersion(0);

                    JSONObject jsonObject = new JSONObject();
                    // The same UUID fills both msgId and traceid, and it appears twice in the
                    // signed string.
                    String msgId = UUID.randomUUID().toString();
                    // The pattern yyyyMMddHHmmssSSS gives a 17-digit local-time stamp with
                    // milliseconds (4+2+2+2+2+2+3 digits).
                    @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault());
                    String timestamp = sdf.format(new Date());
                    // The parts are concatenated without separators in this fixed order: appId,
                    // businessType, msgId, timestamp, msgId, version, appKey. appKey enters only
                    // the hash and is never put in the body.
                    String signSource = appId + businessType + msgId + timestamp + msgId + version + appKey;
                    String sign = Md5Hasher.md5(signSource);
                    jsonObject.put("version", version);
                    jsonObject.put("timestamp", timestamp);
                    jsonObject.put("appId", appId);
                    jsonObject.put("businessType", businessType);
                    jsonObject.put("traceid", msgId);
                    jsonObject.put("sign", sign);
                    jsonObject.put("msgId", msgId);

                    carrierRequest.setBody(jsonObject.toString());
                } catch (JSONException ex) {
                    //不处理
                }
                // The content type and the result slot are set after the catch, so a JSON error
                // still yields a CM request, only without a body.
                carrierRequest.setContentType("application/json");
                result.setCmRequest(carrierRequest);
                break;
            case CT:
                //请求电信接口
                CarrierConfig ctConfig = ConfigParser.parseInitParams(configStore.getCtInfo());
                if (ctConfig == null) {
                    Logger.debug("电信预取号未获取到配置信息，使用SDK默认配置信息");
                    ctConfig = new CarrierConfig();
                }
                carrierRequest = new CarrierRequest();
                try {
                    carrierRequest.setUrl("https://id6.me/auth/preauth.do");
                    carrierRequest.setMethod("post");

                    // Same index-based lookup as CM, using 1. publicKey is used only to encrypt
                    // the secret, and appKey only as the HMAC key.
                    String ctAppId = ctConfig.getAppId(1);
                    String appKey = ctConfig.getAppKey(1);
                    String format = ctConfig.getFormat(1);
                    String version = ctConfig.getVersion(1);
                    String clientType = ctConfig.getClientType(1);
                    String publicKey = ctConfig.getPublicKey(1);

                    // Random AES key, sent RSA-encrypted as paramKey and kept to decrypt the response
                    //随机密钥用RSA公钥加密后作为paramKey，同时用于AES加密paramStr
                    String secret = AesCipher.randomString();
                    // The secret is stored on the request before encryption, because the auth step
                    // reads it back with getSecret to decrypt the reply's data.
                    carrierRequest.setSecret(secret);
                    String timeStamp = String.valueOf(System.currentTimeMillis());
                    String paramKey = RsaUtils.encryptToHex(secret, publicKey, SignAlgorithm.RSA1024withRSA.getAlgorithm());
                    // paramStr carries only timeStamp=<epoch millis>, AES-CBC encrypted with the
                    // same secret and a 16-byte IV made of ASCII '0' characters.
                    String paramStr = AesCipher.encryptCbc("timeStamp=" + timeStamp, secret, "0000000000000000".getBytes(), false);

                    // The sign order is appId, clientType, format, paramKey, paramStr, version.
                    // The body below places version before paramKey instead, so the two orders
                    // must be kept separately.
                    String signSource = ctAppId + clientType + format + paramKey + paramStr + version;
                    String sign = Sha1Hmac.toHex(Sha1Hmac.hmacSha1(signSource, appKey));

                    StringBuilder stringBuilder = new StringBuilder();

                    stringBuilder.append("appId=").append(ctAppId);
                    stringBuilder.append("&clientType=").append(clientType);
                    stringBuilder.append("&format=").append(format);
                    stringBuilder.append("&version=").append(version);
                    stringBuilder.append("&paramKey=").append(paramKey);
                    stringBuilder.append("&paramStr=").append(paramStr);
                    stringBuilder.append("&sign=").append(sign);

                    carrierRequest.setBody(stringBuilder.toString());
                } catch (Exception ex) {
                    //不处理
                }
                // Set after the catch, so the CT request is attached even when encryption or
                // signing throws; it then carries the secret, if one was generated, but no body.
                carrierRequest.setContentType("application/x-www-form-urlencoded");
                result.setCtRequest(carrierRequest);
                break;
            case CU:
                //请求联通接口
                CarrierConfig cuConfig = ConfigParser.parseInitParams(configStore.getCuInfo());
                if (cuConfig == null) {
                    Logger.debug("联通预取号未获取到配置信息，使用SDK默认配置信息");
                    cuConfig = new CarrierConfig();
                }
                carrierRequest = new CarrierRequest();
                try {
                    carrierRequest.setUrl("https://opencloud.wostore.cn/openapi/netuid/preGetMobile/v1");
                    carrierRequest.setMethod("post");

                    // Same lookup, using index 2. CU has no appKey or public key here.
                    String cucAppId = cuConfig.getAppId(2);
                    String format = cuConfig.getFormat(2);
                    String clientType = cuConfig.getClientType(2);
                    String version = cuConfig.getVersion(2);
                    // Unlike the formatted CM stamp, this timestamp is epoch milliseconds.
                    String timestamp = String.valueOf(System.currentTimeMillis());

                    // The parts are joined in this order: appId, clientType, format, the literal
                    // CU, timestamp, version. appId and version are not in the body; they travel
                    // as the version and client_id headers.
                    String signParams = cucAppId + clientType + format + "CU" + timestamp + version;
                    String sign = Md5Hasher.md5(signParams);

                    StringBuilder stringBuilder = new StringBuilder();

                    stringBuilder.append("client_type=").append(clientType);
                    stringBuilder.append("&format=").append(format);
                    stringBuilder.append("&operatortype=").append("CU");
                    stringBuilder.append("&timeStamp=").append(timestamp);
                    stringBuilder.append("&sign=").append(sign);
                    carrierRequest.setBody(stringBuilder.toString());

                    Map<String, String> headers = new HashMap<>();
                    headers.put("version", version);
                    headers.put("client_id", cucAppId);
                    carrierRequest.setHeaders(headers);
                    carrierRequest.setContentType("application/x-www-form-urlencoded");
                    // Unlike CM and CT, the request is attached inside the try, so an exception
                    // leaves the CU slot of the result unset.
                    result.setCuRequest(carrierRequest);
                } catch (Exception ex) {
                    //不处理
                }
                break;
            // Any other operator type returns a PreAuthResult with no request set.
            default:
                break;
        }
        return result;
    }
}
