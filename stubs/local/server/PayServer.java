/*
 * STAND-IN: the maker's pay server (order creation, order query) can't be had here.
 * It keeps the orders it creates in memory; an order is not paid unless a test marks it paid.
 * Paths (form POSTs): /pay/order/create -> {"code":0,"orderNo":"..."}; /pay/order/query -> {"code":"0","obj":...}
 * when every order asked about is paid, else {"code":"1","msg":"not paid"}.
 */
package local.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class PayServer {
    private final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();
    private final Set<String> paid = ConcurrentHashMap.newKeySet();
    private final AtomicInteger counter = new AtomicInteger();
    private final AtomicInteger queries = new AtomicInteger();

    public PayServer(LocalServer server) {
        server.handle("/pay/order/create", exchange -> {
            Map<String, String> form = readForm(exchange);
            if (form.getOrDefault("productId", "").isEmpty()) {
                answer(exchange, "{\"code\":1,\"msg\":\"no product\"}");
                return;
            }
            String orderNo = "T" + counter.incrementAndGet();
            orders.put(orderNo, form);
            answer(exchange, "{\"code\":0,\"orderNo\":\"" + orderNo + "\"}");
        });
        server.handle("/pay/order/query", exchange -> {
            String orderNos = readForm(exchange).getOrDefault("orderNos", "");
            queries.incrementAndGet();
            boolean allPaid = !orderNos.isEmpty();
            for (String orderNo : orderNos.split(",")) {
                allPaid &= paid.contains(orderNo.trim());
            }
            answer(exchange, allPaid ? "{\"code\":\"0\",\"obj\":" + JSONObject.quote(orderNos) + "}"
                    : "{\"code\":\"1\",\"msg\":\"not paid\"}");
        });
    }

    /** The form an order was created with, or null. */
    public Map<String, String> getOrder(String orderNo) {
        return orders.get(orderNo);
    }

    public int getQueryCount() {
        return queries.get();
    }

    /** A test's own call: the store says this order is paid. */
    public void markPaid(String orderNo) {
        paid.add(orderNo);
    }

    static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
