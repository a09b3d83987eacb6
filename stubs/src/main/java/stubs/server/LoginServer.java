// Stand-in for the one-click login's servers: the login gateway (api.login-gateway.example: config,
// token, China Mobile access, report) and the three carriers' servers (opencloud.wostore.cn: China
// Unicom's precheck and pre-auth; verify.cmpassport.com: China Mobile's pre-auth and its SDK's
// pre-fetch; id6.me: China Telecom's pre-auth and its SDK's pre-login/login). One HTTPS server on
// 127.0.0.1:443 with the build's keystore; the run points the fixed host names here (stubs/hosts).
// It checks what the SDK signs and encrypts, and issues the codes for the line the device is on.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.*;
import java.util.*;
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

import static java.nio.charset.StandardCharsets.UTF_8;

public final class LoginServer {
    public static final String CONFIG_PATH = "/uaid/v2/auth/precheck/config";
    /** The IV the SDK encrypts Telecom's paramStr with, and the one it decrypts Telecom's reply with. */
    private static final byte[] REQUEST_IV = "0000000000000000".getBytes(UTF_8);
    private static final byte[] REPLY_IV = new byte[16];
    private static final HexFormat HEX = HexFormat.of().withUpperCase();

    private static HttpsServer server;
    private static KeyPair rsa;
    private static final byte[] secret = new byte[32];
    private static final SecureRandom random = new SecureRandom();
    /** The subscriber whose cellular line the device is on: the carriers know it from the line. */
    private static volatile String lineOperator = "CM";
    private static volatile String lineMobile = "13812345678";
    private static final Map<String, Object> overrides = new ConcurrentHashMap<>();
    private static final Set<String> refused = Collections.synchronizedSet(new HashSet<String>());
    private static final Map<String, Integer> delays = new ConcurrentHashMap<>();
    private static final Map<String, Integer> hits = new ConcurrentHashMap<>();
    /** Issued codes and tokens -> {operator, mobile}; auth -> app key; gateway token -> device id. */
    private static final Map<String, String[]> issued = new ConcurrentHashMap<>();
    private static final Map<String, String> auths = new ConcurrentHashMap<>();
    private static final Map<String, String> tokens = new ConcurrentHashMap<>();
    private static final Set<String> preLogins = Collections.synchronizedSet(new HashSet<String>());
    private static final List<JSONObject> reports = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** Whether JSON replies are sent indented, over several lines. */
    private static volatile boolean indented;

    private LoginServer() {
    }

    /** Starts the server on 127.0.0.1:443 once (later calls do nothing), keyed with the JVM's trust store file. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(KeyStore.getInstance(new File(System.getProperty("javax.net.ssl.trustStore")), pass), pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(1024);
        rsa = kpg.generateKeyPair();
        random.nextBytes(secret);
        HttpsServer s = null;
        for (int i = 0; s == null; i++) {   // the port may still be held by a server another run is stopping
            try {
                s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            } catch (BindException e) {
                if (i >= 300) {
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

    /** Forgets issued codes, reports, hits, config overrides, refusals, delays and indenting; keeps the line. */
    public static void reset() {
        indented = false;
        for (Map<?, ?> m : List.of(overrides, delays, hits, issued, auths, tokens)) {
            m.clear();
        }
        refused.clear();
        preLogins.clear();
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

    /** Makes one host or path answer HTTP 500, or heals it. */
    public static void refuse(String hostOrPath, boolean refuse) {
        if (refuse) {
            refused.add(hostOrPath);
        } else {
            refused.remove(hostOrPath);
        }
    }

    /** Sends every JSON reply indented, over several lines, or on one line again. */
    public static void indent(boolean on) {
        indented = on;
    }

    /** Makes one path answer only after {@code millis}. */
    public static void delay(String path, int millis) {
        delays.put(path, millis);
    }

    /** Requests served on one path. */
    public static int hits(String path) {
        return hits.getOrDefault(path, 0);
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
            Thread.sleep(delays.getOrDefault(path, 0));
            String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
            reply = refused.contains(host) || refused.contains(path) ? null : switch (path) {
                case CONFIG_PATH -> config(new JSONObject(body));
                case "/uaid/v2/auth/precheck/token" -> token(new JSONObject(body));
                case "/uaid/v2/auth/precheck/cm/access" -> cmAccess(new JSONObject(body));
                case "/uaid/v2/auth/report" -> report(new JSONObject(body));
                case "/openapi/netauth/precheck/u3" -> precheck(form(ex.getRequestURI().getRawQuery()));
                case "/h5/getMobile" -> cmPreAuth(new JSONObject(body));
                case "/openapi/netuid/preGetMobile/v1" -> cuPreAuth(form(body), ex.getRequestHeaders().getFirst("client_id"),
                        ex.getRequestHeaders().getFirst("version"));
                case "/auth/preauth.do" -> ctPreAuth(form(body));
                case "/sdk/preGetMobile" -> cmSdkPrefetch(new JSONObject(body));
                case "/sdk/preLogin", "/sdk/login" -> ctSdk(path.endsWith("preLogin"), form(body));
                default -> null;
            };
            if (reply == null) {
                status = refused.contains(host) || refused.contains(path) ? 500 : 404;
                reply = "";
            } else if (indented) {
                reply = new JSONObject(reply).toString(2);
            }
        } catch (Exception e) {
            status = 400;
            reply = "";
        }
        try (OutputStream os = ex.getResponseBody()) {
            byte[] out = reply.getBytes(UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
            ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            os.write(out);
        } catch (Exception ignored) {
        } finally {
            ex.close();
        }
    }

    // ---- the gateway (JSON POSTs) ----

    /** {key, device_id, config_version} -> the config, AES/ECB under the SDK's shared key, hex (ConfigParser.applyRemoteConfig). */
    private static String config(JSONObject r) throws Exception {
        String key = r.optString("key");
        if (key.isEmpty() || r.optString("device_id").isEmpty()) {
            return err(10001, key.isEmpty() ? "appKey不能为空" : "device_id不能为空");
        }
        String pub = Base64.getEncoder().encodeToString(rsa.getPublic().getEncoded());
        String pri = Base64.getEncoder().encodeToString(rsa.getPrivate().getEncoded());
        String auth = mac("auth", key).substring(0, 32);
        auths.put(auth, key);
        // Per-carrier credentials derived from the app key, so that the checks below can recompute them;
        // the precheck signs with the private key, Telecom's pre-auth encrypts its AES key with the public one.
        JSONObject c = j("configVersion", 2, "auth", auth, "status", "2", "onType", "2", "exp", 10,
                "operator", carrier(key, "CU0").put("privateKey", pri).put("publicKey", pub).toString(),
                "cm", carrier(key, "CM").toString(), "cu", carrier(key, "CU").toString(),
                "ct", carrier(key, "CT").put("publicKey", pub).toString(), "sconfig", j("cm", "2", "ct", "3").toString());
        for (String k : new String[]{"cm1", "cm2", "ct1", "ct2"}) {
            c.put(k, j("appId", appId(key, k), "appKey", appKey(appId(key, k))).toString());
        }
        for (Map.Entry<String, Object> e : overrides.entrySet()) {
            c.put(e.getKey(), e.getValue());
        }
        byte[] data = aes("AES/ECB/PKCS5Padding", Cipher.ENCRYPT_MODE, Md5Hasher.generateId(), null, c.toString().getBytes(UTF_8));
        return j("code", 0, "msg", "success", "data", HEX.formatHex(data)).toString();
    }

    private static JSONObject carrier(String key, String slot) throws Exception {
        String id = appId(key, slot);
        return j("appId", id, "appKey", appKey(id), "businessType", "8", "clientType", "30020", "version", "2.0",
                "format", "json", "callback", "");
    }

    /** {auth, device_id} -> a gateway token for the device; the auth must be one a config reply gave out. */
    private static String token(JSONObject r) throws Exception {
        if (auths.get(r.optString("auth")) == null || r.optString("device_id").isEmpty()) {
            return err(10020, "auth无效");
        }
        String token = issue("TK", "");
        tokens.put(token, r.optString("device_id"));
        return j("code", 0, "msg", "success", "data", j("token", token, "expiresIn", 3600)).toString();
    }

    /** {token, auth, device_id} -> China Mobile's access token and the masked number, only on a CM line; a token given must be the device's. */
    private static String cmAccess(JSONObject r) throws Exception {
        if (auths.get(r.optString("auth")) == null) {
            return err(10020, "auth无效");
        }
        // The token request runs beside the first number request, so a device may not hold one yet.
        if (!r.optString("token").isEmpty() && !r.optString("device_id").equals(tokens.get(r.optString("token")))) {
            return err(10021, "token无效");
        }
        if (!"CM".equals(lineOperator)) {
            return err(10022, "非中国移动号码");
        }
        return j("token", issue("CMA", "CM"), "mobile", mask(lineMobile)).toString();
    }

    /** {token, trace_id, operator_type, mobile, key}: kept when the token is one issued here (maybe with the telecom type digit). */
    private static String report(JSONObject r) throws Exception {
        String t = r.optString("token");
        if (issuedTo(t) == null && (t.isEmpty() || issuedTo(t.substring(0, t.length() - 1)) == null)) {
            return err(10021, "token无效");
        }
        reports.add(r);
        return err(0, "success");
    }

    // ---- the carriers ----

    /** Unicom's precheck (GET): SHA1withRSA over the fields, checked with the config's key pair -> the line's number. */
    private static String precheck(Map<String, String> q) throws Exception {
        Signature sig = Signature.getInstance("SHA1withRSA");
        sig.initVerify(rsa.getPublic());
        sig.update((q.get("business_type") + q.get("callback") + q.get("client_id") + q.get("client_type")
                + q.get("format") + q.get("timestamp") + q.get("version")).getBytes(UTF_8));
        if (q.get("sign") == null || !sig.verify(Base64.getDecoder().decode(q.get("sign")))) {
            return j("code", "1001", "msg", "签名错误").toString();
        }
        JSONObject data = j("accessCode", issue("PC", lineOperator), "mobile", mask(lineMobile), "operatorType", lineOperator);
        return j("code", "0", "msg", "success", "data", data).toString();
    }

    /** Mobile's pre-auth (JSON): sign = md5(appId + businessType + msgId + timestamp + msgId + version + appKey). */
    private static String cmPreAuth(JSONObject r) throws Exception {
        String appId = r.optString("appId");
        String want = md5(appId + r.optString("businessType") + r.optString("msgId") + r.optString("timestamp")
                + r.optString("msgId") + r.optString("version") + appKey(appId));
        JSONObject body = !want.equals(r.optString("sign")) ? j("resultCode", "1", "resultDesc", "签名错误")
                : !"CM".equals(lineOperator) ? j("resultCode", "2", "resultDesc", "非移动号码")
                : j("resultCode", "103000", "resultDesc", "成功", "token", issue("CM", "CM"));
        return j("header", j("msgId", r.optString("msgId")), "body", body).toString();
    }

    /** Unicom's pre-auth (form, headers client_id and version): sign = md5(appId + client_type + format + "CU" + timeStamp + version). */
    private static String cuPreAuth(Map<String, String> f, String appId, String version) throws Exception {
        String want = md5(appId + f.get("client_type") + f.get("format") + f.get("operatortype") + f.get("timeStamp") + version);
        JSONObject reply = !want.equals(f.get("sign")) ? j("code", "1001", "msg", "签名错误")
                : !"CU".equals(lineOperator) ? j("code", "1002", "msg", "非联通号码")
                : j("code", "0", "msg", "success", "data", j("accessCode", issue("CU", "CU")));
        return reply.toString();
    }

    /**
     * Telecom's pre-auth (form): sign is an HMAC-SHA1 with the app key, paramKey the request's AES key
     * under the config's RSA public key (hex), paramStr its AES/CBC payload; the reply's data goes
     * back under the same AES key.
     */
    private static String ctPreAuth(Map<String, String> f) throws Exception {
        String appId = f.get("appId");
        Mac m = Mac.getInstance("HmacSHA1");
        m.init(new SecretKeySpec(appKey(appId).getBytes(UTF_8), "HmacSHA1"));
        byte[] sign = m.doFinal((appId + f.get("clientType") + f.get("format") + f.get("paramKey") + f.get("paramStr")
                + f.get("version")).getBytes(UTF_8));
        if (!HEX.formatHex(sign).equalsIgnoreCase(f.get("sign"))) {
            return j("result", 1001, "msg", "签名错误").toString();
        }
        Cipher rsaCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsaCipher.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
        String aesKey = new String(rsaCipher.doFinal(HEX.parseHex(f.get("paramKey"))), UTF_8);
        byte[] params = aes("AES/CBC/PKCS5Padding", Cipher.DECRYPT_MODE, aesKey, REQUEST_IV, HEX.parseHex(f.get("paramStr")));
        if (!new String(params, UTF_8).startsWith("timeStamp=")) {
            return j("result", 1002, "msg", "参数错误").toString();
        }
        if (!"CT".equals(lineOperator)) {
            return j("result", 1003, "msg", "非电信号码").toString();
        }
        byte[] data = j("operatorType", "CT", "accessCode", issue("CT", "CT")).toString().getBytes(UTF_8);
        return j("result", 0, "msg", "success", "data",
                HEX.formatHex(aes("AES/CBC/PKCS5Padding", Cipher.ENCRYPT_MODE, aesKey, REPLY_IV, data))).toString();
    }

    /** Mobile's SDK number pre-fetch (AuthnHelper stand-in, JSON {appId, appKey} of cm1/cm2). */
    private static String cmSdkPrefetch(JSONObject r) throws Exception {
        JSONObject reply = !appKey(r.optString("appId")).equals(r.optString("appKey")) ? j("resultCode", "1", "resultDesc", "appId或appKey错误")
                : !"CM".equals(lineOperator) ? j("resultCode", "2", "resultDesc", "非移动号码")
                : j("resultCode", "103000", "resultDesc", "成功", "token", issue("CMS", "CM"), "mobile", mask(lineMobile));
        return reply.toString();
    }

    /** Telecom's SDK (CtAuth stand-in, form {appId, appKey[, seqId]} of ct1/ct2): preLogin, then login. */
    private static String ctSdk(boolean preLogin, Map<String, String> f) throws Exception {
        String appId = f.get("appId");
        if (appId == null || !appKey(appId).equals(f.get("appKey"))) {
            return j("result", -6, "msg", "appId或appKey错误").toString();
        }
        if (!"CT".equals(lineOperator)) {
            return j("result", 1003, "msg", "非电信号码").toString();
        }
        if (preLogin) {
            preLogins.add(appId);
            return j("result", 0, "msg", "success").toString();
        }
        if (!preLogins.remove(appId) || f.get("seqId") == null) {
            return j("result", 1004, "msg", "请先预登录").toString();
        }
        String accessCode = issue("CTS", "CT");
        JSONObject data = j("accessCode", accessCode, "authCode", mac("authCode", accessCode).substring(0, 6), "token", issue("CTT", "CT"));
        return j("result", 0, "msg", "success", "data", data).toString();
    }

    // ---- helpers ----

    /** A fresh code: a prefix and 32 hex digits of an HMAC over the line, the time and randomness. */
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

    private static String err(int code, String msg) throws Exception {
        return j("code", code, "msg", msg).toString();
    }

    private static JSONObject j(Object... kv) throws Exception {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    private static String mac(String purpose, String data) throws Exception {
        Mac m = Mac.getInstance("HmacSHA256");
        m.init(new SecretKeySpec(secret, "HmacSHA256"));
        return HEX.formatHex(m.doFinal((purpose + ":" + data).getBytes(UTF_8)));
    }

    private static byte[] aes(String mode, int op, String key, byte[] iv, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance(mode);
        SecretKeySpec k = new SecretKeySpec(key.getBytes(UTF_8), "AES");
        if (iv == null) {
            c.init(op, k);
        } else {
            c.init(op, k, new IvParameterSpec(iv));
        }
        return c.doFinal(data);
    }

    private static String md5(String s) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8)));
    }

    private static Map<String, String> form(String s) throws Exception {
        Map<String, String> m = new HashMap<>();
        for (String kv : s == null ? new String[0] : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                m.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }
        return m;
    }
}
