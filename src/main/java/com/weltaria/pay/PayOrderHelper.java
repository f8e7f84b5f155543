/*
 * Creates orders on the pay server. createOrder packs the order as form fields, post sends them
 * once through Volley's shared queue, and the answer is parsed by Gson into DBTPayNewOrderOut.
 * Each request ends in exactly one callback method.
 */
package com.weltaria.pay;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.weltaria.common.net.HostManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Talks to the pay server, whose base URL is the host {@value #HOST} of HostManager:
 * POST /pay/order/create answers {"code":0,"orderNo":"..."} (another code with "msg" when refused).
 */
public class PayOrderHelper {
    public static final String HOST = "pay";

    public static void createOrder(Context context, String productId, String productName, String productDesc,
                                   float price, String platform, String cpOrderId,
                                   final DBTNetCallback<DBTPayNewOrderOut> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("pkg", context.getPackageName());
        params.put("productId", productId);
        params.put("productName", productName);
        params.put("productDesc", productDesc);
        // Sent as float text, e.g. 6.0 for a price of 6.
        params.put("price", String.valueOf(price));
        params.put("platform", platform);
        // A null cpOrderId is sent as an empty field.
        params.put("cpOrderId", cpOrderId == null ? "" : cpOrderId);
        post(context, "/pay/order/create", params, response -> {
            DBTPayNewOrderOut out;
            try {
                // Malformed JSON makes Gson throw, and this is reported as code -1; an empty body
                // parses to null.
                out = new Gson().fromJson(response, DBTPayNewOrderOut.class);
            } catch (RuntimeException e) {
                callback.onFailed("-1", "bad answer: " + e.getMessage());
                return;
            }
            // Success needs both code 0 and a non-empty orderNo; for example, an answer holding
            // only code 0 goes to onFailed with code 0.
            if (out != null && out.getCode() == 0 && !TextUtils.isEmpty(out.getOrderNo())) {
                callback.onSuccess(out);
            } else {
                // A null answer is reported as -1 with an empty message; otherwise the server's
                // code is passed as text, with its msg.
                callback.onFailed(out == null ? "-1" : String.valueOf(out.getCode()), out == null ? "" : out.getMsg());
            }
        }, error -> callback.onFailed("-1", String.valueOf(error)));
    }

    /** A form POST to the pay server; the answer comes back on the main thread. */
    public static void post(Context context, String path, final Map<String, String> params,
                     Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // The URL is the pay host from HostManager followed by the path, e.g. that base plus
        // /pay/order/create.
        StringRequest request = new StringRequest(Request.Method.POST, HostManager.getInstance().getHost(HOST) + path,
                listener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes this map as the POST body.
                return params;
            }
        };
        // an order is not sent twice
        request.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The application context is passed, so the shared queue is not tied to the caller's
        // activity.
        VolleySingleton.getInstance(context.getApplicationContext()).addToRequestQueue(request);
    }
}
