// Stand-in for the one-click login's servers: the login gateway (api.login-gateway.example: config,
// token, China Mobile access, report) and the three carriers' pre-auth servers (opencloud.wostore.cn
// for China Unicom's precheck and pre-auth, verify.cmpassport.com for China Mobile, id6.me for China
// Telecom). One HTTPS server on 127.0.0.1:443 with the build's keystore; the run points the fixed
// host names here (stubs/hosts). It checks what the SDK signs and encrypts, and issues the codes.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

import cc.quicklogin.common.util.Md5Hasher;

public final class LoginServer {
    public static final String GATEWAY = "api.login-gateway.example";
    public static final String CONFIG_PATH = "/uaid/v2/auth/precheck/config";

    private static HttpsServer server;
    private static KeyPair rsa;
    private static final byte[] secret = new byte[32];
    private static final SecureRandom random = new SecureRandom();
    /** The subscriber on whose cellular line the device sits: the carriers know it from the line. */
    private static volatile String lineOperator = "CM";
    private static volatile String lineMobile = "13812345678";
    private static final Map<String, Object> overrides = new ConcurrentHashMap<>();
    private static final Set<String> refused = Collections.synchronizedSet(new HashSet<String>());
    /** Issued access codes and tokens: code -> {operator, mobile}. */
    private static final Map<String, String[]> issued = new ConcurrentHashMap<>();
    /** auth -> app key, gateway token -> device id. */
    private static final Map<String, String> auths = new ConcurrentHashMap<>();
    private static final Map<String, String> tokens = new ConcurrentHashMap<>();
    private static final Set<String> preLogins = Collections.synchronizedSet(new HashSet<String>());
    private static final Map<String, Integer> hits = new ConcurrentHashMap<>();
    private static final List<JSONObject> reports = Collections.synchronizedList(new ArrayList<JSONObject>());

    private LoginServer() {
    }

    /** Starts the server once (later calls do nothing); the keystore is the JVM's trust store file. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        String store = System.getProperty("javax.net.ssl.trustStore");
        char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(KeyStore.getInstance(new File(store), pass), pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(1024);
        rsa = kpg.generateKeyPair();
        random.nextBytes(secret);
        HttpsServer s = null;
        // Port 443 may still be held for a moment by a server that another run just stopped.
        for (int i = 0; s == null; i++) {
            try {
                s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            } catch (java.net.BindException e) {
                if (i >= 100) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
        s.setHttpsConfigurator(new HttpsConfigurator(ssl));
        s.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "login-server");
            t.setDaemon(true);
            return t;
        }));
        s.createContext("/", LoginServer::handle);
        s.start();
        server = s;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        reset();
    }

    /** Forgets issued codes, reports, hits, overrides and refusals; keeps the line. */
    public static void reset() {
        overrides.clear();
        refused.clear();
        issued.clear();
        auths.clear();
        tokens.clear();
        preLogins.clear();
        hits.clear();
        reports.clear();
    }

    /** Puts the device on a line: operator "CM", "CU" or "CT" and the subscriber's number. */
    public static void line(String operator, String mobile) {
        lineOperator = operator;
        lineMobile = mobile;
    }

    /** Sets one field of the config the gateway sends (e.g. "onType", "exp", "status", "sconfig"). */
    public static void configure(String key, Object value) {
        overrides.put(key, value);
    }

    /** Makes one host (or one path) answer every request with HTTP 500, or heals it again. */
    public static void refuse(String hostOrPath, boolean refuse) {
        if (refuse) {
            refused.add(hostOrPath);
        } else {
            refused.remove(hostOrPath);
        }
    }

    /** Requests served on one path. */
    public static int hits(String path) {
        Integer n = hits.get(path);
        return n == null ? 0 : n;
    }

    public static List<JSONObject> reports() {
        return new ArrayList<>(reports);
    }

    /** The operator and number behind an access code or token this server issued, or null. */
    public static String[] issuedTo(String code) {
        return code == null ? null : issued.get(code);
    }

    private static void handle(HttpExchange ex) {
        String reply;
        int status = 200;
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        String path = ex.getRequestURI().getPath();
        try {
            hits.merge(path, 1, Integer::sum);
            Map<String, String> q = form(ex.getRequestURI().getRawQuery());
            String body = read(ex.getRequestBody());
            if (refused.contains(host) || refused.contains(path)) {
                status = 500;
                reply = "";
            } else if (path.equals(CONFIG_PATH)) {
                reply = config(new JSONObject(body));
            } else if (path.equals("/openapi/netauth/precheck/u3")) {
                reply = precheck(q);
            } else if (path.equals("/h5/getMobile")) {
                reply = cmPreAuth(new JSONObject(body));
            } else if (path.equals("/openapi/netuid/preGetMobile/v1")) {
                reply = cuPreAuth(form(body), ex.getRequestHeaders().getFirst("client_id"), ex.getRequestHeaders().getFirst("version"));
            } else if (path.equals("/auth/preauth.do")) {
                reply = ctPreAuth(form(body));
            } else if (path.equals("/sdk/preGetMobile")) {
                reply = cmSdkPrefetch(new JSONObject(body));
            } else if (path.equals("/sdk/preLogin") || path.equals("/sdk/login")) {
                reply = ctSdk(path.endsWith("preLogin"), form(body));
            } else if (path.equals("/uaid/v2/auth/precheck/token")) {
                reply = token(new JSONObject(body));
            } else if (path.equals("/uaid/v2/auth/precheck/cm/access")) {
                reply = cmAccess(new JSONObject(body));
            } else if (path.equals("/uaid/v2/auth/report")) {
                reply = report(new JSONObject(body));
            } else {
                status = 404;
                reply = "";
            }
        } catch (Exception e) {
            status = 400;
            reply = "";
        }
        try {
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
            ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception ignored) {
        } finally {
            ex.close();
        }
    }

    // ---- the gateway ----

    /** The config, AES/ECB-encrypted with the SDK's shared key, hex: what ConfigParser.applyRemoteConfig reads. */
    private static String config(JSONObject req) throws Exception {
        String key = req.optString("key", "");
        if (key.isEmpty()) {
            return err(10001, "appKey不能为空");
        }
        if (req.optString("device_id").isEmpty()) {
            return err(10002, "device_id不能为空");
        }
        String pub = b64(rsa.getPublic().getEncoded());
        String pri = b64(rsa.getPrivate().getEncoded());
        JSONObject c = new JSONObject();
        c.put("configVersion", 2);
        String auth = mac("auth", key).substring(0, 32);
        auths.put(auth, key);
        c.put("auth", auth);
        c.put("status", "2");
        c.put("onType", "2");
        // Per-carrier credentials, derived from the app key so that the checks below can recompute them.
        c.put("operator", carrier(key, "CU0").put("privateKey", pri).put("publicKey", pub).toString());
        c.put("cm", carrier(key, "CM").toString());
        c.put("cu", carrier(key, "CU").toString());
        c.put("ct", carrier(key, "CT").put("publicKey", pub).toString());
        for (String k : new String[]{"cm1", "cm2", "ct1", "ct2"}) {
            c.put(k, new JSONObject().put("appId", appId(key, k)).put("appKey", appKey(appId(key, k))).toString());
        }
        c.put("sconfig", new JSONObject().put("cm", "2").put("ct", "3").toString());
        c.put("exp", 10);
        for (Map.Entry<String, Object> e : overrides.entrySet()) {
            c.put(e.getKey(), e.getValue());
        }
        String data = hex(aes("AES/ECB/PKCS5Padding", Cipher.ENCRYPT_MODE, Md5Hasher.generateId(), null,
                c.toString().getBytes(StandardCharsets.UTF_8)));
        return ok().put("data", data).toString();
    }

    private static JSONObject carrier(String key, String slot) throws Exception {
        String id = appId(key, slot);
        return new JSONObject().put("appId", id).put("appKey", appKey(id)).put("businessType", "8")
                .put("clientType", "30020").put("version", "2.0").put("format", "json").put("callback", "");
    }

    /** A gateway token for {auth, device_id}: the auth must be one a config reply gave out. */
    private static String token(JSONObject r) throws Exception {
        String appKey = auths.get(r.optString("auth"));
        if (appKey == null || r.optString("device_id").isEmpty()) {
            return err(10020, "auth无效");
        }
        String token = issue("TK", "");
        tokens.put(token, r.optString("device_id"));
        return ok().put("data", new JSONObject().put("token", token).put("expiresIn", 3600)).toString();
    }

    /**
     * China Mobile's number through the gateway for {token, auth, device_id}: the token must be one
     * this device got; answers a fresh token and the masked number, only on a China Mobile line.
     */
    private static String cmAccess(JSONObject r) throws Exception {
        if (auths.get(r.optString("auth")) == null) {
            return err(10020, "auth无效");
        }
        if (!r.optString("device_id").equals(tokens.get(r.optString("token")))) {
            return err(10021, "token无效");
        }
        if (!"CM".equals(lineOperator)) {
            return err(10022, "非中国移动号码");
        }
        return new JSONObject().put("token", issue("CMA", "CM")).put("mobile", mask(lineMobile)).toString();
    }

    /** Stores the result the SDK reports; the token must be a code this server gave out (the SDK may append the telecom type digit). */
    private static String report(JSONObject r) throws Exception {
        String t = r.optString("token", "");
        if (issuedTo(t) == null && (t.isEmpty() || issuedTo(t.substring(0, t.length() - 1)) == null)) {
            return err(10021, "token无效");
        }
        reports.add(r);
        return ok().toString();
    }

    // ---- the carriers ----

    /** China Unicom's precheck (GET): SHA1withRSA signature over the fields, checked with the config's key pair. */
    private static String precheck(Map<String, String> q) throws Exception {
        String signed = q.get("business_type") + q.get("callback") + q.get("client_id") + q.get("client_type")
                + q.get("format") + q.get("timestamp") + q.get("version");
        Signature sig = Signature.getInstance("SHA1withRSA");
        sig.initVerify(rsa.getPublic());
        sig.update(signed.getBytes(StandardCharsets.UTF_8));
        if (q.get("sign") == null || !sig.verify(Base64.getDecoder().decode(q.get("sign")))) {
            return new JSONObject().put("code", "1001").put("msg", "签名错误").toString();
        }
        String accessCode = issue("PC", lineOperator);
        JSONObject data = new JSONObject().put("accessCode", accessCode).put("mobile", mask(lineMobile))
                .put("operatorType", lineOperator);
        return new JSONObject().put("code", "0").put("msg", "success").put("data", data).toString();
    }

    /** China Mobile's pre-auth: md5(appId + businessType + msgId + timestamp + msgId + version + appKey). */
    private static String cmPreAuth(JSONObject r) throws Exception {
        String appId = r.optString("appId");
        String want = md5(appId + r.optString("businessType") + r.optString("msgId") + r.optString("timestamp")
                + r.optString("msgId") + r.optString("version") + appKey(appId));
        JSONObject body;
        if (!want.equals(r.optString("sign"))) {
            body = new JSONObject().put("resultCode", "1").put("resultDesc", "签名错误");
        } else if (!"CM".equals(lineOperator)) {
            body = new JSONObject().put("resultCode", "2").put("resultDesc", "非移动号码");
        } else {
            body = new JSONObject().put("resultCode", "103000").put("resultDesc", "成功").put("token", issue("CM", "CM"));
        }
        return new JSONObject().put("header", new JSONObject().put("msgId", r.optString("msgId"))).put("body", body).toString();
    }

    /** China Unicom's pre-auth: md5(appId + client_type + format + "CU" + timeStamp + version), appId in header client_id. */
    private static String cuPreAuth(Map<String, String> f, String appId, String version) throws Exception {
        String want = md5(appId + f.get("client_type") + f.get("format") + f.get("operatortype") + f.get("timeStamp") + version);
        if (!want.equals(f.get("sign"))) {
            return new JSONObject().put("code", "1001").put("msg", "签名错误").toString();
        }
        if (!"CU".equals(lineOperator)) {
            return new JSONObject().put("code", "1002").put("msg", "非联通号码").toString();
        }
        return new JSONObject().put("code", "0").put("msg", "success")
                .put("data", new JSONObject().put("accessCode", issue("CU", "CU"))).toString();
    }

    /**
     * China Telecom's pre-auth: paramKey is the request's AES key under the config's RSA public key,
     * paramStr its AES/CBC payload, sign an HMAC-SHA1 with the app key. The reply's data is encrypted
     * with the same AES key.
     */
    private static String ctPreAuth(Map<String, String> f) throws Exception {
        String appId = f.get("appId");
        String signed = appId + f.get("clientType") + f.get("format") + f.get("paramKey") + f.get("paramStr") + f.get("version");
        Mac m = Mac.getInstance("HmacSHA1");
        m.init(new SecretKeySpec(appKey(appId).getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        if (!hex(m.doFinal(signed.getBytes(StandardCharsets.UTF_8))).equalsIgnoreCase(f.get("sign"))) {
            return new JSONObject().put("result", 1001).put("msg", "签名错误").toString();
        }
        String paramKey = f.get("paramKey").replace(' ', '+');
        Cipher rsaCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsaCipher.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
        byte[] keyBytes = rsaCipher.doFinal(paramKey.matches("[0-9A-Fa-f]+") ? unhex(paramKey) : Base64.getDecoder().decode(paramKey));
        String aesKey = new String(keyBytes, StandardCharsets.UTF_8);
        String params = new String(aes("AES/CBC/PKCS5Padding", Cipher.DECRYPT_MODE, aesKey, REQUEST_IV, unhex(f.get("paramStr"))),
                StandardCharsets.UTF_8);
        if (!params.startsWith("timeStamp=")) {
            return new JSONObject().put("result", 1002).put("msg", "参数错误").toString();
        }
        if (!"CT".equals(lineOperator)) {
            return new JSONObject().put("result", 1003).put("msg", "非电信号码").toString();
        }
        JSONObject data = new JSONObject().put("operatorType", "CT").put("accessCode", issue("CT", "CT"));
        String enc = hex(aes("AES/CBC/PKCS5Padding", Cipher.ENCRYPT_MODE, aesKey, REPLY_IV, data.toString().getBytes(StandardCharsets.UTF_8)));
        return new JSONObject().put("result", 0).put("msg", "success").put("data", enc).toString();
    }

    /** China Mobile's SDK number pre-fetch (AuthnHelper stand-in): {appId, appKey} of the cm1/cm2 config. */
    private static String cmSdkPrefetch(JSONObject r) throws Exception {
        JSONObject reply;
        if (!appKey(r.optString("appId")).equals(r.optString("appKey"))) {
            reply = new JSONObject().put("resultCode", "1").put("resultDesc", "appId或appKey错误");
        } else if (!"CM".equals(lineOperator)) {
            reply = new JSONObject().put("resultCode", "2").put("resultDesc", "非移动号码");
        } else {
            reply = new JSONObject().put("resultCode", "103000").put("resultDesc", "成功")
                    .put("token", issue("CMS", "CM")).put("mobile", mask(lineMobile));
        }
        return reply.toString();
    }

    /** China Telecom's SDK (CtAuth stand-in): preLogin, then login with a sequence id, for the ct1/ct2 config. */
    private static String ctSdk(boolean preLogin, Map<String, String> f) throws Exception {
        String appId = f.get("appId");
        if (appId == null || !appKey(appId).equals(f.get("appKey"))) {
            return new JSONObject().put("result", -6).put("msg", "appId或appKey错误").toString();
        }
        if (!"CT".equals(lineOperator)) {
            return new JSONObject().put("result", 1003).put("msg", "非电信号码").toString();
        }
        if (preLogin) {
            preLogins.add(appId);
            return new JSONObject().put("result", 0).put("msg", "success").toString();
        }
        if (!preLogins.remove(appId) || f.get("seqId") == null) {
            return new JSONObject().put("result", 1004).put("msg", "请先预登录").toString();
        }
        String accessCode = issue("CTS", "CT");
        JSONObject data = new JSONObject().put("accessCode", accessCode).put("authCode", mac("authCode", accessCode).substring(0, 6))
                .put("token", issue("CTT", "CT"));
        return new JSONObject().put("result", 0).put("msg", "success").put("data", data).toString();
    }

    /** The IV the SDK encrypts paramStr with, and the one it decrypts the reply with. */
    private static final byte[] REQUEST_IV = "0000000000000000".getBytes(StandardCharsets.UTF_8);
    private static final byte[] REPLY_IV = new byte[16];

    // ---- helpers ----

    /** A fresh code: prefix + 32 hex chars of HMAC over the line, a counter and randomness. */
    private static String issue(String prefix, String operator) throws Exception {
        String code = prefix + mac(prefix, operator + lineMobile + System.nanoTime() + random.nextLong()).substring(0, 32);
        issued.put(code, new String[]{operator, lineMobile});
        return code;
    }

    private static String appId(String appKey, String slot) throws Exception {
        return String.format(Locale.ROOT, "3%09d", Long.parseLong(mac("appId", slot + appKey).substring(0, 12), 16) % 1000000000L);
    }

    private static String appKey(String appId) throws Exception {
        return mac("appKey", appId).substring(0, 32);
    }

    private static String mask(String mobile) {
        return mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4);
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("code", 0).put("msg", "success");
    }

    private static String err(int code, String msg) throws Exception {
        return new JSONObject().put("code", code).put("msg", msg).toString();
    }

    private static String mac(String purpose, String data) throws Exception {
        Mac m = Mac.getInstance("HmacSHA256");
        m.init(new SecretKeySpec(secret, "HmacSHA256"));
        return hex(m.doFinal((purpose + ":" + data).getBytes(StandardCharsets.UTF_8)));
    }

    private static byte[] aes(String mode, int op, String key, byte[] iv, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance(mode);
        SecretKeySpec k = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
        if (iv == null) {
            c.init(op, k);
        } else {
            c.init(op, k, new IvParameterSpec(iv));
        }
        return c.doFinal(data);
    }

    private static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format(Locale.ROOT, "%02X", x));
        }
        return sb.toString();
    }

    private static byte[] unhex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    private static String b64(byte[] b) {
        return Base64.getEncoder().encodeToString(b);
    }

    private static Map<String, String> form(String s) throws Exception {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) {
            return m;
        }
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                m.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }
        return m;
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
