package cc.quicklogin.sdk.carrier;

import android.content.Context;

import cc.quicklogin.common.util.AesCipher;
import cc.quicklogin.common.util.Logger;
import cc.quicklogin.common.util.Md5Hasher;
import cc.quicklogin.sdk.core.ConfigParser;
import cc.quicklogin.sdk.core.ConfigStore;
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
    public PreAuthRequestBuilder() {
    }

    public static PreAuthResult buildPreRequest(Context context, String SalfA, OperatorType operatorType) {
        ConfigStore configStore = ConfigStore.getInstance(context);
        PreAuthResult preAuthResult = new PreAuthResult();

        switch (operatorType) {
            case CM:
                String cmInfo = configStore.getCmInfo();
                CarrierConfig carrierConfig = ConfigParser.parseInitParams(cmInfo);
                if (carrierConfig == null) {
                    Logger.debug("移动预取号未获取到配置信息，使用SDK默认配置信息");
                    carrierConfig = new CarrierConfig();
                }

                CarrierRequest cmPreAuthRequest = new CarrierRequest();
                try {
                    cmPreAuthRequest.setUrl("https://verify.cmpassport.com/h5/getMobile");
                    cmPreAuthRequest.setMethod("post");

                    int ichina = 0;
                    String appId = carrierConfig.getAppId(ichina);
                    String appKey = carrierConfig.getAppKey(ichina);
                    String businessType = carrierConfig.getBizType(ichina);

                    String version = carrierConfig.getVersion(ichina);
                    JSONObject jsonObject = new JSONObject();

                    String msgId = UUID.randomUUID().toString();
                    String timestamp = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault()).format(new Date());
                    String sign = Md5Hasher.md5(appId + businessType + msgId + timestamp + msgId + version + appKey);
                    jsonObject.put("version", version);
                    jsonObject.put("timestamp", timestamp);
                    jsonObject.put("appId", appId);
                    jsonObject.put("businessType", businessType);
                    jsonObject.put("traceid", msgId);
                    jsonObject.put("sign", sign);
                    jsonObject.put("msgId", msgId);

                    cmPreAuthRequest.setBody(jsonObject.toString());

                } catch (JSONException e) {

                }

                cmPreAuthRequest.setContentType("application/json");
                preAuthResult.setCmRequest(cmPreAuthRequest);

                break;
            case CU:
                String cuInfo = configStore.getCuInfo();
                CarrierConfig carrierConfig3 = ConfigParser.parseInitParams(cuInfo);
                if (carrierConfig3 == null) {
                    Logger.debug("联通预取号未获取到配置信息，使用SDK默认配置信息");
                    carrierConfig3 = new CarrierConfig();

                }

                CarrierRequest cuPreAuthRequest = new CarrierRequest();
                try {
                    cuPreAuthRequest.setUrl("https://opencloud.wostore.cn/openapi/netuid/preGetMobile/v1");
                    cuPreAuthRequest.setMethod("post");

                    int iunicom = 2;
                    String appId = carrierConfig3.getAppId(iunicom);
                    String format = carrierConfig3.getFormat(iunicom);
                    String clientType = carrierConfig3.getClientType(iunicom);

                    String operatorTypeCode = "CU";
                    String timeStamp = String.valueOf(System.currentTimeMillis());
                    String version = carrierConfig3.getVersion(iunicom);
                    String sign = Md5Hasher.md5(appId + clientType + format + operatorTypeCode + timeStamp + version);

                    cuPreAuthRequest.setBody("client_type=" + clientType + "&format=" +
                            format + "&operatortype=" + operatorTypeCode +
                            "&timeStamp=" + timeStamp + "&sign=" + sign);

                    Map<String, String> map = new HashMap<>();
                    map.put("version", version);
                    map.put("client_id", appId);
                    cuPreAuthRequest.setParams(map);

                    cuPreAuthRequest.setContentType("application/x-www-form-urlencoded");
                    preAuthResult.setCuRequest(cuPreAuthRequest);
                } catch (Exception e) {

                }


                break;
            case CT:
                String ctInfo = configStore.getCtInfo();
                CarrierConfig carrierConfig1 = ConfigParser.parseInitParams(ctInfo);
                if (carrierConfig1 == null) {
                    Logger.debug("电信预取号未获取到配置信息，使用SDK默认配置信息");
                    carrierConfig1 = new CarrierConfig();
                }

                CarrierRequest ctPreAuthRequest = new CarrierRequest();
                try {
                    ctPreAuthRequest.setUrl("https://id6.me/auth/preauth.do");
                    ctPreAuthRequest.setMethod("post");

                    int ichina = 1;
                    String appId = carrierConfig1.getAppId(ichina);
                    String appKey = carrierConfig1.getAppKey(ichina);
                    String format = carrierConfig1.getFormat(ichina);
                    String version = carrierConfig1.getVersion(ichina);
                    String clientType = carrierConfig1.getClientType(ichina);

                    //随机密钥用RSA公钥加密后作为paramKey，同时用于AES加密paramStr
                    String randomKey = AesCipher.randomString();
                    ctPreAuthRequest.setRandomKey(randomKey);
                    String timestamp = String.valueOf(System.currentTimeMillis());
                    String publicKey = carrierConfig1.getPublicKey(ichina);
                    String paramKey = RsaUtils.encryptToHex(randomKey, publicKey, SignAlgorithm.RSA1024withRSA.getAlgorithm());
                    String paramStr = AesCipher.encryptCbc("timeStamp=" + timestamp, randomKey, "0000000000000000".getBytes(), false);
                    String sign = Sha1Hmac.toHex(Sha1Hmac.hmacSha1(appId + clientType + format + paramKey + paramStr + version, appKey));
                    ctPreAuthRequest.setBody("appId=" + appId + "&clientType=" + clientType + "&format=" + format + "&version=" + version + "&paramKey=" + paramKey + "&paramStr=" + paramStr + "&sign=" + sign);

                } catch (Exception e) {

                }

                ctPreAuthRequest.setContentType("application/x-www-form-urlencoded");
                preAuthResult.setCtRequest(ctPreAuthRequest);

                break;
        }

        return preAuthResult;
    }
}
