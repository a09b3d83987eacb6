/*
 * Turns server-supplied strings into SDK model objects and cached settings. The three parse
 * methods read plain JSON into a CarrierConfig, AppCredentials or CarrierTypes and return null on
 * empty or malformed input. applyRemoteConfig first decrypts hex ciphertext with the key from
 * Md5Hasher.generateId(), then writes the fields into the shared ConfigStore singleton and the
 * given LoginPrefs. The two decryptKey methods choose a hex constant by type and decrypt it with
 * the same generated key.
 */
package cc.quicklogin.sdk.core;

import android.content.Context;
import android.text.TextUtils;

import cc.quicklogin.common.util.AesCipher;
import cc.quicklogin.common.util.Logger;
import cc.quicklogin.common.util.LoginPrefs;
import cc.quicklogin.common.util.Md5Hasher;
import cc.quicklogin.sdk.model.AppCredentials;
import cc.quicklogin.sdk.model.CarrierConfig;
import cc.quicklogin.sdk.model.CarrierTypes;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigParser {
    /**
     * Types 0, 2 and 3 replace data with one shared constant and type 1 with another; any other
     * type decrypts the caller's data itself. The key is always Md5Hasher.generateId(). data must
     * be non-null, because its length is read even when type overrides it.
     */
    public static String decryptKeyFull(String data, int type) {
        String original = data;
        String aesKey = "";
        String key = "7AAD2A661664026FC331CD8CC89DDC9DA5078352A862318AD7248D0A1C6371E86C3837E9A2EC8417ABED8C9B5E508CC585ED9E85C5BCA02566BB2125CD5E9B420A48B3D53558FC3CD5B8D5C1AAAD1E26A485A55668AB4FC4962A472C27F1428EC28947385A5FA90A9FA8D3DEE4B18AE0900AFA93B352F94671FF40CED7C1F430BDE59A6F98D97C84A5AE01376C7DCC8C4EB88AFC55BBB5E97208802F26CEA202E34FAD3D3894E09AB0D8FF3DE502938663A4F5EB0F87B60838C5FE42374D19701128346CF9DFDC1122F12DC23927B5A5787BA3F24BC30A2E82DC0BB6E7E420B4";
        switch (type) {
            case 0:
                data = "FB4C5CADBCC4EA998EDA53D2111B64BC89039414A00F4D4D0045EBE375267ABA";
                break;
            case 1:
                data = "7AAD2A661664026FC331CD8CC89DDC9DA5078352A862318AD7248D0A1C6371E86C3837E9A2EC8417ABED8C9B5E508CC585ED9E85C5BCA02566BB2125CD5E9B420A48B3D53558FC3CD5B8D5C1AAAD1E26A485A55668AB4FC4962A472C27F1428EC28947385A5FA90A9FA8D3DEE4B18AE0900AFA93B352F94671FF40CED7C1F430BDE59A6F98D97C84A5AE01376C7DCC8C4EB88AFC55BBB5E97208802F26CEA202E34FAD3D3894E09AB0D8FF3DE502938663A4F5EB0F87B60838C5FE42374D19701128346CF9DFDC1122F12DC23927B5A5787BA3F24BC30A2E82DC0BB6E7E420B4";
                break;
            case 2:
                data = "FB4C5CADBCC4EA998EDA53D2111B64BC89039414A00F4D4D0045EBE375267ABA";
                break;
            case 3:
                data = "FB4C5CADBCC4EA998EDA53D2111B64BC89039414A00F4D4D0045EBE375267ABA";
                break;
            default:
                break;
        }
        if (original.length() > 0) {
            aesKey = original + key;
        }
        return AesCipher.decryptHex(data, Md5Hasher.generateId());
    }

    /**
     * The value decrypted is a constant chosen by type, and a type outside 0 to 3 keeps the
     * initial constant, so the result depends on type alone. data must still be non-null because
     * its length is read.
     */
    public static String decryptKeyPart(String data, int type) {
        String aesKey = "";
        String key = "DJCDBCC4EA92818E6AEFA3AE39978A001C35C8A39B196B20A99FF9E8E85B2C06CD";
        switch (type) {
            case 0:
                key = "2818E6AEFA3AE39978A001C35C8A39B1";
                break;
            case 1:
                key = "84A9D35D4DAC18966FB25A69A34A4684";
                break;
            case 2:
                key = "FB4C5CADBCC4EA998EDA53D2111B64BC89039414A00F4D4D0045EBE375267ABA";
                break;
            case 3:
                key = "FB4C5CADBCC4EA998EDA53D2111B64BCF6C466DDE96B20A99FF9E8E85B2C06CD";
                break;
            default:
                break;
        }
        if (data.length() > 0) {
            aesKey = data + key;
        }
        return AesCipher.decryptHex(key, Md5Hasher.generateId());
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so both return null. Keys missing from valid
     * JSON become empty strings through optString, so a non-null CarrierConfig can still have
     * blank fields.
     */
    public static CarrierConfig parseInitParams(String data){
        if(TextUtils.isEmpty(data)){
            return null;
        }
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(data);

            CarrierConfig carrierConfig=new CarrierConfig();
            carrierConfig.setAppId(jsonObject.optString("appId"));
            carrierConfig.setAppKey(jsonObject.optString("appKey"));
            carrierConfig.setBusinessType(jsonObject.optString("businessType"));
            carrierConfig.setClientType(jsonObject.optString("clientType"));
            carrierConfig.setVersion(jsonObject.optString("version"));
            carrierConfig.setFormat(jsonObject.optString("format"));
            carrierConfig.setCallback(jsonObject.optString("callback"));
            carrierConfig.setPrivateKey(jsonObject.optString("privateKey"));
            carrierConfig.setPublicKey(jsonObject.optString("publicKey"));

            return carrierConfig;
        } catch (JSONException e) {
            // Parse errors are printed and reported as null, so callers must check for null rather
            // than catch an exception.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Follows the same contract as parseInitParams. The JSON uses short keys (pname, pmd5, aname,
     * aversion) that map onto the longer setter names.
     */
    public static AppCredentials parseAppInfo(String data){
        if(TextUtils.isEmpty(data)){
            return null;
        }
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(data);

            AppCredentials appCredentials=new AppCredentials();
            appCredentials.setAppId(jsonObject.optString("appId"));
            appCredentials.setAppKey(jsonObject.optString("appKey"));
            appCredentials.setPackageName(jsonObject.optString("pname"));
            appCredentials.setPackageMd5(jsonObject.optString("pmd5"));
            appCredentials.setAppName(jsonObject.optString("aname"));
            appCredentials.setAppVersion(jsonObject.optString("aversion"));

            return appCredentials;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Missing keys fall back to "2" for cm and "3" for ct. For example, "{}" yields cm type 2 and
     * ct type 3, while "" returns null.
     */
    public static CarrierTypes parseCarrierTypes(String data){
        if(TextUtils.isEmpty(data)){
            return null;
        }
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(data);

            CarrierTypes types=new CarrierTypes();
            types.setCmType(jsonObject.optString("cm","2"));
            types.setCtType(jsonObject.optString("ct","3"));

            return types;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Unlike the parse methods, JSON that will not parse after decryption throws JSONException to
     * the caller. configVersion, auth and onType are written before status is checked, so they
     * change even when status is not "2".
     */
    public static void applyRemoteConfig(Context context, String data, LoginPrefs loginPrefs) throws JSONException    {

        String key = Md5Hasher.generateId();

        String json = AesCipher.decryptHex(data, key);
        Logger.debug(json);

        JSONObject config = new JSONObject(json);

        ConfigStore configStore = ConfigStore.getInstance(context);
        // Defaults apply when keys are absent: configVersion 2, auth empty, and status and onType
        // "2". A missing status therefore takes the full-update branch.
        configStore.setConfigVersion(config.optInt("configVersion",2));
        loginPrefs.setAuth(config.optString("auth", ""));
        String status = config.optString("status", "2");
        configStore.setOnType(config.optString("onType", "2"));
        if ("2".equals(status)) {
            // Each carrier block is stored only when non-empty. An omitted or blank key leaves the
            // value already held in ConfigStore in place rather than clearing it.
            String operator = config.optString("operator", "");
            if (!TextUtils.isEmpty(operator)) {
                configStore.setOperatorInfo(operator);
            }
            String cm = config.optString("cm", "");
            if (!TextUtils.isEmpty(cm)) {
                configStore.setCmInfo(cm);
            }
            String cu = config.optString("cu", "");
            if (!TextUtils.isEmpty(cu)) {
                configStore.setCuInfo(cu);
            }
            String ct = config.optString("ct", "");
            if (!TextUtils.isEmpty(ct)) {
                configStore.setCtInfo(ct);
            }
            String cm1 = config.optString("cm1", "");
            if (!TextUtils.isEmpty(cm1)) {
                configStore.setCm1Info(cm1);
            }
            String cm2 = config.optString("cm2", "");
            if (!TextUtils.isEmpty(cm2)) {
                configStore.setCm2Info(cm2);
            }
            String ct1 = config.optString("ct1", "");
            if (!TextUtils.isEmpty(ct1)) {
                configStore.setCt1Info(ct1);
            }
            String ct2 = config.optString("ct2", "");
            if (!TextUtils.isEmpty(ct2)) {
                configStore.setCt2Info(ct2);
            }
            String sconfig = config.optString("sconfig", "");
            if (!TextUtils.isEmpty(sconfig)) {
                configStore.setSconfigInfo(sconfig);
            }
            // exp defaults to 10. The config is marked initialised last, after every present block
            // has been written.
            configStore.setConfigInfoExp(config.optInt("exp", 10));
            configStore.setConfigInit(true);
        }

    }
}
