/*
 * STAND-IN: the Xiaomi login-validation service (is this logged-in player an adult?) can't be had here.
 * Path: /api/biz/service/loginvalidate, a form POST with appId, session, uid and signature
 * (lower-case hex HMAC-SHA1 with the app secret over "appId=..&session=..&uid=.."). A request for another app
 * or with a wrong signature is refused; otherwise the answer is {"errcode":200,"adult":408} (under age),
 * unless a test has said the uid is an adult ({"adult":0}).
 */
package local.server;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class XiaomiLoginValidateService {
    public static final String PATH = "/api/biz/service/loginvalidate";
    private final Set<String> adults = ConcurrentHashMap.newKeySet();

    public XiaomiLoginValidateService(LocalServer server, final String appId, final String appSecret) {
        server.handle(PATH, exchange -> {
            Map<String, String> form = PayServer.readForm(exchange);
            String uid = form.getOrDefault("uid", "");
            String signed = "appId=" + form.get("appId") + "&session=" + form.get("session") + "&uid=" + uid;
            if (!appId.equals(form.get("appId")) || !hmacSha1Hex(appSecret, signed).equals(form.get("signature"))) {
                PayServer.answer(exchange, "{\"errcode\":1525,\"errMsg\":\"signature error\"}");
                return;
            }
            PayServer.answer(exchange, "{\"errcode\":200,\"adult\":" + (adults.contains(uid) ? 0 : 408) + "}");
        });
    }

    /** A test's own call: this player is an adult. */
    public void markAdult(String uid) {
        adults.add(uid);
    }

    private static String hmacSha1Hex(String key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
