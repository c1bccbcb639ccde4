// Stand-in for Google Play's billing library (not served here).
// Not the Play Store's billing service: it answers at once, on the caller's thread, from the small catalogue below.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {
    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int ITEM_NOT_OWNED = 8;
    }

    /**
     * A fixed catalogue; the library fetches product details from Play.
     */
    private static final List<ProductDetails> CATALOGUE = List.of(
            new ProductDetails("coins_100", ProductType.INAPP, "100 Coins (Game)", "100 Coins", "A bag of 100 coins",
                    new ProductDetails.OneTimePurchaseOfferDetails("USD", "$0.99", 990_000L), null),
            new ProductDetails("coins_500", ProductType.INAPP, "500 Coins (Game)", "500 Coins", "A chest of 500 coins",
                    new ProductDetails.OneTimePurchaseOfferDetails("USD", "$3.99", 3_990_000L), null),
            new ProductDetails("premium", ProductType.SUBS, "Premium (Game)", "Premium", "No ads and double coins", null,
                    List.of(new ProductDetails.SubscriptionOfferDetails("monthly", "premium-monthly-offer"),
                            new ProductDetails.SubscriptionOfferDetails("yearly", "premium-yearly-offer"))));

    // Unpaid: a new purchase waits for its payment (PENDING). Only tests set it, by reflection.
    private static boolean paid;

    private final PurchasesUpdatedListener listener;
    private final List<Purchase> made = new ArrayList<>();
    private final List<Purchase> owned = new ArrayList<>();
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored here; the library's client uses it to bind to the Play Store service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing here; in the library this call is required, and build() throws without it.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Never fails and never calls onBillingServiceDisconnected, unlike the library's real
     * connection to Play.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(answer(BillingResponseCode.OK));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : ready ? params.productList : List.<QueryProductDetailsParams.Product>of()) {
            for (ProductDetails details : CATALOGUE) {
                if (details.getProductId().equals(product.productId) && details.getProductType().equals(product.productType)) {
                    found.add(details);
                }
            }
        }
        responseListener.onProductDetailsResponse(answer(BillingResponseCode.OK), found);
    }

    /**
     * Uses only the first product and never reads its offer token, so every subscription offer is
     * bought alike. The library shows Play's purchase screen and reports later; here the purchase
     * is made and reported before this method returns.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult result = answer(BillingResponseCode.OK);
        if (!ready) {
            return result;
        }
        ProductDetails details = params.productDetailsParamsList.get(0).productDetails;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("orderId", "GPA.STANDIN-" + (made.size() + 1));
        data.put("packageName", activity.getPackageName());
        data.put("productId", details.getProductId());
        data.put("purchaseTime", System.currentTimeMillis());
        data.put("purchaseState", paid ? Purchase.PurchaseState.PURCHASED : Purchase.PurchaseState.PENDING);
        data.put("purchaseToken", UUID.randomUUID().toString());
        data.put("quantity", 1);
        data.put("acknowledged", false);
        if (params.obfuscatedAccountId != null) {
            data.put("obfuscatedAccountId", params.obfuscatedAccountId);
        }
        if (params.obfuscatedProfileId != null) {
            data.put("obfuscatedProfileId", params.obfuscatedProfileId);
        }
        Purchase purchase = new Purchase(details.getProductType(), data);
        made.add(purchase);
        owned.add(purchase);
        listener.onPurchasesUpdated(result, List.of(purchase));
        return result;
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> list = new ArrayList<>();
        for (Purchase purchase : ready ? owned : List.<Purchase>of()) {
            if (purchase.productType.equals(params.productType)) {
                list.add(purchase);
            }
        }
        responseListener.onQueryPurchasesResponse(answer(BillingResponseCode.OK), list);
    }

    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener responseListener) {
        List<PurchaseHistoryRecord> list = new ArrayList<>();
        for (Purchase purchase : ready ? made : List.<Purchase>of()) {
            if (purchase.productType.equals(params.productType)) {
                list.add(new PurchaseHistoryRecord(purchase));
            }
        }
        responseListener.onPurchaseHistoryResponse(answer(BillingResponseCode.OK), list);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        Purchase purchase = findOwned(params.purchaseToken);
        if (ready && purchase != null) {
            owned.remove(purchase);
        }
        responseListener.onConsumeResponse(answer(purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED),
                params.purchaseToken);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        Purchase purchase = findOwned(params.purchaseToken);
        if (ready && purchase != null) {
            purchase.data.put("acknowledged", true);
        }
        responseListener.onAcknowledgePurchaseResponse(answer(purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED));
    }

    private Purchase findOwned(String purchaseToken) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }

    // A call before the connection answers SERVICE_DISCONNECTED.
    private BillingResult answer(int responseCode) {
        if (!ready) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "The billing service is not connected.");
        }
        return new BillingResult(responseCode, responseCode == BillingResponseCode.OK ? "" : "The item is not owned.");
    }
}
