/*
 * Sends one order query through PayOrderHelper and sorts the reply into PaymentQueryCallback's
 * three outcomes. A reply that cannot be parsed or has no code, and any transport error, go to
 * onResultError.
 */
package com.weltaria.ad;

import android.content.Context;

import com.weltaria.pay.PayOrderHelper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the pay server whether orders are paid: POST /pay/order/query answers {"code":"0","obj":...}
 * when they are, another code with "msg" when not. The answer comes back on the main thread.
 */
public class PaymentQueryTask {
    private final Context context;
    private final PaymentQueryCallback callback;

    public PaymentQueryTask(Context context, PaymentQueryCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void execute(PaymentQueryIn in) {
        Map<String, String> params = new HashMap<>();
        // The int id goes as its decimal text, because the parameters are all strings.
        params.put("appId", String.valueOf(in.getAppId()));
        params.put("orderNos", in.getOrderNos());
        PayOrderHelper.post(context, "/pay/order/query", params, response -> {
            String code;
            JSONObject answer;
            try {
                // JSON that does not parse, or a reply without "code", throws here and leads to
                // onResultError with the message.
                answer = new JSONObject(response);
                code = answer.getString("code");
            } catch (Exception e) {
                callback.onResultError("bad answer: " + e.getMessage());
                return;
            }
            // Only the exact string "0" counts as paid; {"code":"1","msg":"unpaid"} goes to
            // onResultFail("1", "unpaid").
            if ("0".equals(code)) {
                callback.onResultSuccess(code, answer.optString("obj"));
            } else {
                callback.onResultFail(code, answer.optString("msg"));
            }
        }, error -> callback.onResultError(String.valueOf(error)));
    }
}
