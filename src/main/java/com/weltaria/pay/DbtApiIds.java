/*
 * Loads the pay items once, from a JSON array asset, into a map keyed by product id; getInstance
 * creates the single instance lazily from the current app. Lookups never return null: an unknown
 * id, or any id when the asset could not be read, gives a new empty item.
 */
package com.weltaria.pay;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.weltaria.common.UserApp;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The pay items of an SDK-type app, read from the asset {@value #ASSET}.
 * An id that is not there gets an empty item (no name: "not configured").
 */
public class DbtApiIds {
    static final String ASSET = "dbt_pay_items.json";
    private static DbtApiIds instance;
    /**
     * Filled only in the constructor; after that it is only read.
     */
    private final Map<String, PayItem> items = new HashMap<>();

    public static class PayItem {
        private String productId = "";
        private String productName = "";
        private String productDesc = "";
        private String price = "";

        public String getProductName() {
            return productName;
        }

        public String getProductDesc() {
            return productDesc;
        }

        public String getPrice() {
            return price;
        }
    }

    private DbtApiIds(Context context) {
        // Any failure, such as a missing asset, bad JSON or an empty file, is caught and logged,
        // and the map is left empty.
        try (Reader reader = new InputStreamReader(context.getAssets().open(ASSET), StandardCharsets.UTF_8)) {
            List<PayItem> list = new Gson().fromJson(reader, new TypeToken<List<PayItem>>() {
            }.getType());
            for (PayItem item : list) {
                // A repeated productId keeps the last item of the array.
                items.put(item.productId, item);
            }
        } catch (Exception e) {
            UserApp.LogE("DbtApiIds", "no pay items: " + e);
        }
    }

    public static synchronized DbtApiIds getInstance() {
        if (instance == null) {
            // Synchronized, so two first callers cannot both read the asset.
            instance = new DbtApiIds(UserApp.curApp());
        }
        return instance;
    }

    public PayItem getPayItem(String productId) {
        PayItem item = items.get(productId);
        // A fresh item each time, so callers get empty strings rather than null.
        return item != null ? item : new PayItem();
    }
}
