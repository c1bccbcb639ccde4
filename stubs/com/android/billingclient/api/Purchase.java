// Stand-in for Google Play's billing library (not served here).
package com.android.billingclient.api;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class Purchase {
    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    final String productType;
    final Map<String, Object> data;

    /**
     * Keeps the product type beside the data so the stub client can filter by it; the library
     * builds a Purchase from Play's JSON and a signature.
     */
    Purchase(String productType, Map<String, Object> data) {
        this.productType = productType;
        this.data = data;
    }

    public String getOrderId() {
        return (String) data.get("orderId");
    }

    public String getPackageName() {
        return (String) data.get("packageName");
    }

    public List<String> getProducts() {
        return List.of((String) data.get("productId"));
    }

    public long getPurchaseTime() {
        return (Long) data.get("purchaseTime");
    }

    public int getPurchaseState() {
        return (Integer) data.get("purchaseState");
    }

    public String getPurchaseToken() {
        return (String) data.get("purchaseToken");
    }

    public int getQuantity() {
        return (Integer) data.get("quantity");
    }

    public boolean isAcknowledged() {
        return (Boolean) data.get("acknowledged");
    }

    /** The stand-in signs nothing. */
    public String getSignature() {
        return "";
    }

    public AccountIdentifiers getAccountIdentifiers() {
        String accountId = (String) data.get("obfuscatedAccountId");
        String profileId = (String) data.get("obfuscatedProfileId");
        return accountId == null && profileId == null ? null : new AccountIdentifiers(accountId, profileId);
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + new JSONObject(data);
    }
}
