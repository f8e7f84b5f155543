/*
 * STAND-IN: the maker's update-strategy server and its APK download host. On a LocalServer it
 * answers GET /DbtRemoteConfig/appUpgrade/getStrategyInfo with the strategy a test or run gives
 * it, as {"code":0,"data":<strategy>} encrypted with CryptUtil under the key the SDK decrypts
 * with, or with HTTP 500 while it has none. It serves the APKs it is given under /apk/ with
 * Content-Length, and honours "Range: bytes=N-" with a 206.
 */
package local.server;

import com.sun.net.httpserver.HttpExchange;
import com.weltaria.common.utils.CryptUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class UpdateStrategyService {
    public static final String STRATEGY_PATH = "/DbtRemoteConfig/appUpgrade/getStrategyInfo";
    /** The key ConfigColleague decrypts the reply with. */
    private static final String KEY = "YOUR_DECRYPT_KEY";

    private final LocalServer server;
    private final Map<String, byte[]> apks = new ConcurrentHashMap<>();
    private volatile String strategy;
    private volatile int pauseAt = -1;
    private volatile CountDownLatch resume;
    /** The ENCODE_DATA query of each strategy request, as it came. */
    public final List<String> strategyQueries = new CopyOnWriteArrayList<>();
    /** The Range header of each APK request ("" when none). */
    public final List<String> apkRanges = new CopyOnWriteArrayList<>();

    public UpdateStrategyService(LocalServer server) {
        this.server = server;
        server.handle(STRATEGY_PATH, this::strategy);
        server.handle("/apk/", this::apk);
    }

    /** The JSON of the "data" object to answer with; null answers HTTP 500. */
    public void setStrategy(String dataJson) {
        strategy = dataJson;
    }

    /** Serves the bytes under /apk/<name> and returns the URL. */
    public String putApk(String name, byte[] bytes) {
        apks.put(name, bytes);
        return server.url() + "/apk/" + name;
    }

    /** The next APK reply stops after the given byte until the latch is counted down (a slow network). */
    public CountDownLatch pauseNextApkAt(int offset) {
        resume = new CountDownLatch(1);
        pauseAt = offset;
        return resume;
    }

    private void strategy(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        strategyQueries.add(query == null ? "" : query.replaceFirst("^ENCODE_DATA=", ""));
        String data = strategy;
        if (data == null) {
            send(exchange, 500, new byte[0]);
            return;
        }
        String body = CryptUtil.encrypt("{\"code\":0,\"data\":" + data + "}", KEY, null);
        send(exchange, 200, body.getBytes(StandardCharsets.UTF_8));
    }

    private void apk(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/apk/".length());
        byte[] bytes = apks.get(name);
        if (bytes == null) {
            send(exchange, 404, new byte[0]);
            return;
        }
        String range = exchange.getRequestHeaders().getFirst("Range");
        apkRanges.add(range == null ? "" : range);
        int from = 0;
        if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
            from = Math.min(Integer.parseInt(range.substring(6, range.length() - 1)), bytes.length);
            exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
        }
        exchange.sendResponseHeaders(range == null ? 200 : 206, bytes.length - from);
        int pause = pauseAt;
        pauseAt = -1;
        try (OutputStream out = exchange.getResponseBody()) {
            if (pause > from && pause < bytes.length) {
                out.write(bytes, from, pause - from);
                out.flush();
                try {
                    resume.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                from = pause;
            }
            out.write(bytes, from, bytes.length - from);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
