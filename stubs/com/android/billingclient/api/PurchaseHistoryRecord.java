// Stand-in for Google Play's billing library (not served here).
package com.android.billingclient.api;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Lacks the library's getters; only toString shows its fields.
 */
public final class PurchaseHistoryRecord {
    private final Map<String, Object> data = new LinkedHashMap<>();

    PurchaseHistoryRecord(Purchase purchase) {
        for (String key : new String[] {"productId", "purchaseTime", "purchaseToken", "quantity"}) {
            data.put(key, purchase.data.get(key));
        }
    }

    @Override
    public String toString() {
        return "PurchaseHistoryRecord. Json: " + new JSONObject(data);
    }
}
