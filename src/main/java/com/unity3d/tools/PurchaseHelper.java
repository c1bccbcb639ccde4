/*
 * Connects Google Play Billing to a Unity game, or to a Java PurchaseEventListener, through static
 * state shared by every call: one BillingClient, cached ProductDetails keyed by product id, and
 * Purchase objects keyed by purchase token. Calls must run in order: init, then startConnection,
 * then queryProductDetails, which fills the product cache that buy, subscription and
 * handlePurchase read. Every asynchronous billing callback builds one JSON envelope in
 * _jsonWithBillingResult and sends it to the optional Java listener and to UnitySendMessage with
 * method "OnReceiveAndroidMessage". Purchases in the PURCHASED state are then finished
 * automatically: INAPP products are consumed and SUBS products are acknowledged.
 */
package com.unity3d.tools;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so the process holds one billing session and one set of caches no matter
 * how many callers use it.
 */
public class PurchaseHelper {
    /**
     * Used both as the builder context for the BillingClient and as the activity passed to
     * launchBillingFlow. It is null when the Unity reflection lookup fails.
     */
    private static Activity gameActivity;
    /**
     * Passed as the first argument to UnitySendMessage. The Java-listener init sets it to TAG.
     */
    private static String gameObjectName = "";
    /**
     * Optional second receiver of every event. It stays null on the Unity init path, so events
     * then go only through UnitySendMessage.
     */
    private static PurchaseEventListener purchaseEventListener;

    /**
     * Lets each callback add its own fields to the shared envelope. OnOK runs only when the
     * response code is OK, and OnError runs for every other code.
     */
    private interface JsonObjListener {
        void OnOK(JSONObject json) throws JSONException;
        void OnError(JSONObject json) throws JSONException;
    }

    public interface PurchaseEventListener {
        void OnMessage(String eventName, String message);
    }

    /**
     * These strings become the "event" field of the JSON and the eventName argument of OnMessage.
     */
    public static class PurchaseEvent {
        public static String BillingServiceConnected = "BillingServiceConnected";
        public static String BillingServiceDisconnected = "BillingServiceDisconnected";
        public static String ProductDetails = "ProductDetails";
        public static String ConsumePurchase = "ConsumePurchase";
        public static String AcknowledgePurchase = "AcknowledgePurchase";
        public static String PurchaseHistory = "PurchaseHistory";
        public static String PurchasesUnfinished = "PurchasesUnfinished";
        public static String PurchasesUpdated = "PurchasesUpdated";
    }

    /**
     * Written only by the product details callback, inside its OK branch. buy and subscription
     * return silently for ids not yet cached, and handlePurchase reads the product type from here.
     */
    private static Map<String, ProductDetails> productDetailsDictionary;
    /**
     * Filled by the purchases-updated and queryPurchase callbacks and read by consume and the
     * consume callback. Nothing shown removes entries, so tokens build up for the life of the
     * process.
     */
    private static Map<String, Purchase> purchaseDictionary;

    /**
     * Created once by init(). Every other public method dereferences it, so init must run before
     * any of them.
     */
    private static BillingClient billingClient;
    private static String TAG = "PurchaseHelper";

    /**
     * Java entry point. The listener receives every event, and TAG becomes the Unity target name.
     */
    public static void init(Activity activity, PurchaseEventListener listener) {
        purchaseEventListener = listener;
        gameActivity = activity;
        gameObjectName = TAG;
        init();
    }

    /**
     * Unity entry point. The activity is read by reflection from UnityPlayer.currentActivity.
     */
    public static void init(String unityObjectName) {
        gameObjectName = unityObjectName;
        gameActivity = _getUnityActivity();
        init();
    }

    /**
     * The null check makes repeated calls keep the first client and maps. A later init with a
     * different activity updates gameActivity for launchBillingFlow but not the client's builder
     * context.
     */
    public static void init() {
        if (billingClient == null) {
            purchaseDictionary = new HashMap<>();
            productDetailsDictionary = new HashMap<>();

            // Purchases are stored by token before reporting, so a consume(token) made from inside
            // the event handler already finds them. Each purchase is then handled automatically.
            PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, list) -> {
                Log.d(TAG, PurchaseEvent.PurchasesUpdated + ":" + billingResult + " list:" + list);
                if (list!=null) {
                    for(Purchase p : list) {
                        purchaseDictionary.put(p.getPurchaseToken(), p);
                    }
                }
                // The "list" field holds each Purchase's toString() text, not structured fields.
                _jsonWithBillingResult(PurchaseEvent.PurchasesUpdated, billingResult, new JsonObjListener() {
                    @Override
                    public void OnOK(JSONObject json) throws JSONException {
                        JSONArray snapShotArray = new JSONArray();
                        for(Purchase p : list) {
                            snapShotArray.put(p.toString());
                        }
                        json.putOpt("list", snapShotArray);
                    }
                    @Override
                    public void OnError(JSONObject json) throws JSONException {
                    }
                });
                // Automatic handling runs only on an OK result with a non-null list. Cancelled or
                // failed flows only produce the event.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list!=null) {
                    for(Purchase p : list) {
                        handlePurchase(p);
                    }
                }
            };
            // Pending purchases are enabled. handlePurchase acts only on PURCHASED, so a pending
            // purchase waits until a later update or queryPurchase reports it as purchased.
            billingClient = BillingClient.newBuilder(gameActivity)
                    .setListener(purchasesUpdatedListener)
                    .enablePendingPurchases()
                    .build();
        }
    }

    /**
     * Returns billingClient.isReady() and needs init to have run first.
     */
    public static boolean isConnected() {
        return billingClient.isReady();
    }

    /**
     * The result arrives later in billingClientStateListener. Nothing in this class reconnects
     * after a disconnect, so the caller must call this method again.
     */
    public static void startConnection() {
        billingClient.startConnection(billingClientStateListener);
    }

    /**
     * Expects a JSON array such as [{"id":"gem_100","type":"inapp"},{"id":"vip","type":"subs"}].
     * Products are grouped by type so that each request carries one type, and that example sends
     * two requests and produces two separate ProductDetails events.
     */
    public static void queryProductDetails(String strJson) {
        Map<String, List<QueryProductDetailsParams.Product>> map = new HashMap<>();
        map.put(BillingClient.ProductType.INAPP, new ArrayList<>());
        map.put(BillingClient.ProductType.SUBS, new ArrayList<>());

        try {
            JSONArray array = new JSONArray(strJson);

            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                String id = json.getString("id");  // 商品ID
                String productType = json.getString("type"); // 商品類型

                Log.d("MainActivity", "id is " + id);
                Log.d("MainActivity", "name is " + productType);

                QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(id)
                        .setProductType(productType)
                        .build();
                // The type must equal one of the two ProductType constant strings, because only
                // those two keys have lists in the map.
                map.get(productType).add(product);
            }
        }
        catch (JSONException e) {
            // One malformed entry aborts the whole batch: no request is sent and no event is
            // emitted.
            return;
        }

        for(Map.Entry<String, List<QueryProductDetailsParams.Product>> entry : map.entrySet())
        {
            List<QueryProductDetailsParams.Product> list = entry.getValue();
            // A type with no products is skipped, so no request is sent with an empty product
            // list.
            if (list.size()>0)
            {
                QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                        .setProductList(list)
                        .build();
                // Both requests share one listener, and their results arrive independently in
                // either order.
                billingClient.queryProductDetailsAsync(queryProductDetailsParams, productDetailsResponseListener);
            }
        }
    }

    public static void buy(String productId) {
        buy(productId, null, null);
    }

    public static void buy(String productId, String accountId) {
        buy(productId, accountId, null);
    }

    /**
     * The product details must already be cached, or the method returns without any event. The
     * account and profile ids are attached only when non-null. The outcome comes back through the
     * purchases-updated listener, not from this method.
     */
    public static void buy(String productId, String accountId, String profileId) {
        if(!productDetailsDictionary.containsKey(productId))
            return;
        ProductDetails productDetails = productDetailsDictionary.get(productId);

        BillingFlowParams.ProductDetailsParams productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .build();

        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(productDetailsParams);

        BillingFlowParams.Builder builder =
        BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList);
        if(accountId!=null) {
            builder.setObfuscatedAccountId(accountId);
        }
        if(profileId!=null) {
            builder.setObfuscatedProfileId(profileId);
        }
        BillingFlowParams billingFlowParams = builder.build();
        // The BillingResult returned by launchBillingFlow is ignored, so success or failure is
        // seen only in the PurchasesUpdated event.
        billingClient.launchBillingFlow(gameActivity, billingFlowParams);

    }

    /**
     * A subscription flow needs an offer token. The first offer whose base plan id matches is
     * used: with base plans "monthly" and "yearly" and basePlanId "yearly", the second offer's
     * token is chosen. With no match the method returns without an event.
     */
    public static void subscription(String productId, String basePlanId) {
        if(!productDetailsDictionary.containsKey(productId))
            return;
        ProductDetails productDetails = productDetailsDictionary.get(productId);
        String offerToken = null;
        for(ProductDetails.SubscriptionOfferDetails item : productDetails.getSubscriptionOfferDetails()) {
            Log.e(TAG, item.toString());
            Log.e(TAG, item.getBasePlanId());
            Log.e(TAG, basePlanId);
            if(item.getBasePlanId().equals(basePlanId)) {
                offerToken =  item.getOfferToken();
                break;
            }
        }
        if(offerToken==null)
            return;
        BillingFlowParams.ProductDetailsParams productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .setOfferToken(offerToken)
                .build();

        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(productDetailsParams);

        BillingFlowParams billingFlowParams =
        BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();
        billingClient.launchBillingFlow(gameActivity, billingFlowParams);
    }

    /**
     * Goes through handlePurchase, so a SUBS purchase is acknowledged rather than consumed. The
     * token must first have arrived through PurchasesUpdated or PurchasesUnfinished.
     */
    public static void consume(String purchaseToken) {
        if(!purchaseDictionary.containsKey(purchaseToken))
            return;
        Purchase purchase = purchaseDictionary.get(purchaseToken);
        handlePurchase(purchase);
    }

    /**
     * The reported purchases are also stored and finished automatically, so running this after
     * startup completes purchases a previous session left unfinished.
     */
    public static void queryPurchase(String productType) {
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(productType).build();
        billingClient.queryPurchasesAsync(params, purchasesUnfinishedResponseListener);
    }

    /**
     * History records are only reported as toString text. They are not cached or handled.
     */
    public static void queryRecentPurchase(String productType) {
        QueryPurchaseHistoryParams params = QueryPurchaseHistoryParams.newBuilder()
                .setProductType(productType).build();
        billingClient.queryPurchaseHistoryAsync(params, purchaseHistoryResponseListener);
    }

    /**
     * Only the first product id of the purchase is used. Its type comes from the product cache, so
     * details must be queried before purchase callbacks arrive. SUBS purchases are acknowledged
     * once, skipping any already acknowledged. INAPP purchases are always consumed, which lets the
     * item be bought again.
     */
    private static void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() ==  Purchase.PurchaseState.PURCHASED) {
            String productId = purchase.getProducts().get(0);
            ProductDetails productDetails = productDetailsDictionary.get(productId);
            if(productDetails.getProductType().equals(BillingClient.ProductType.SUBS))
            {
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                }
            }
            else if(productDetails.getProductType().equals(BillingClient.ProductType.INAPP))
            {
                ConsumeParams consumeParams = ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                billingClient.consumeAsync(consumeParams, consumeResponseListener);
            }

        }
    }
    //
    // Event
    //
    private static final BillingClientStateListener billingClientStateListener =
            new BillingClientStateListener() {
                // Setup results are reported with no extra fields, so the event holds only event,
                // code and debug.
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    Log.d(TAG, PurchaseEvent.BillingServiceConnected + ":" + billingResult);
                    _jsonWithBillingResult(PurchaseEvent.BillingServiceConnected, billingResult, null);
                }
                @Override
                public void onBillingServiceDisconnected() {
                    Log.d(TAG, PurchaseEvent.BillingServiceDisconnected);
                    // No BillingResult is available here, so the JSON holds only the event field.
                    _jsonWithBillingResult(PurchaseEvent.BillingServiceDisconnected);
                }
            };

    /**
     * Products are cached inside OnOK, so a failed response caches nothing. Price fields are added
     * only for INAPP products. priceAmountMicros is the price in millionths, so 0.99 is reported
     * as 990000.
     */
    private static final ProductDetailsResponseListener productDetailsResponseListener =
            (billingResult, productDetailsList) -> {
                Log.d(TAG, PurchaseEvent.ProductDetails + ":" + billingResult + " " + productDetailsList);
                _jsonWithBillingResult(PurchaseEvent.ProductDetails, billingResult, new JsonObjListener() {
                    @Override
                    public void OnOK(JSONObject json) throws JSONException {
                        JSONArray snapShotArray = new JSONArray();
                        for(ProductDetails productDetails : productDetailsList) {
                            JSONObject snapShotJSONObject = new JSONObject();
                            snapShotJSONObject.put("productId", productDetails.getProductId());
                            snapShotJSONObject.put("productType", productDetails.getProductType());
                            snapShotJSONObject.put("title", productDetails.getTitle());
                            snapShotJSONObject.put("name", productDetails.getName());
                            snapShotJSONObject.put("description", productDetails.getDescription());
                            if (productDetails.getProductType().equals(BillingClient.ProductType.INAPP)) {
                                ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = productDetails.getOneTimePurchaseOfferDetails();
                                snapShotJSONObject.put("priceCurrencyCode", oneTimePurchaseOfferDetails.getPriceCurrencyCode());
                                snapShotJSONObject.put("formattedPrice", oneTimePurchaseOfferDetails.getFormattedPrice());
                                snapShotJSONObject.put("priceAmountMicros", oneTimePurchaseOfferDetails.getPriceAmountMicros());
                            }
                            snapShotArray.put(snapShotJSONObject);
                            // This put is what makes a product available to buy, subscription and
                            // handlePurchase. A repeated query replaces the earlier entry.
                            productDetailsDictionary.put(productDetails.getProductId(), productDetails);
                        }
                        json.putOpt("list", snapShotArray);
                    }
                    @Override
                    public void OnError(JSONObject json) throws JSONException {
                    }
                });

            };

    /**
     * The token is always echoed. Purchase fields are added only when the token is known.
     * "productId" is overwritten on each pass of the loop, so for products [a, b] it ends as "b"
     * while "productIds" is ["a","b"].
     */
    private static ConsumeResponseListener consumeResponseListener = (billingResult, token) -> {
        Log.d(TAG, PurchaseEvent.ConsumePurchase + ":" + billingResult + " " + token);
        _jsonWithBillingResult(PurchaseEvent.ConsumePurchase, billingResult, new JsonObjListener() {
            @Override
            public void OnOK(JSONObject json) throws JSONException {
                json.putOpt("purchaseToken", token);
                if(purchaseDictionary.containsKey(token)) {
                    Purchase purchase = purchaseDictionary.get(token);
                    json.putOpt("orderId", purchase.getOrderId());
                    json.putOpt("packageName", purchase.getPackageName());
                    json.putOpt("purchaseState", purchase.getPurchaseState());
                    json.putOpt("purchaseTime", purchase.getPurchaseTime());
                    json.putOpt("quantity", purchase.getQuantity());
                    json.putOpt("signature", purchase.getSignature());
                    JSONArray productIdsArray = new JSONArray();
                    for (String productId : purchase.getProducts()) {
                        productIdsArray.put(productId);
                        json.putOpt("productId", productId);
                    }
                    json.putOpt("productIds", productIdsArray);
                    AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
                    // Each identifier is added only when it is non-null, so consumers must treat
                    // both keys as optional.
                    if (accountIdentifiers != null) {
                        String obfuscated = accountIdentifiers.getObfuscatedAccountId();
                        if (obfuscated != null)
                            json.putOpt("obfuscatedAccountId", obfuscated);

                        String obfuscatedProfile = accountIdentifiers.getObfuscatedProfileId();
                        if (obfuscatedProfile != null)
                            json.putOpt("obfuscatedProfileId", obfuscatedProfile);
                    }
                }
            }
            @Override
            public void OnError(JSONObject json) throws JSONException {
            }
        });
    };

    /**
     * Only the code is reported, with no token, so the receiver cannot tell from this event which
     * purchase was acknowledged.
     */
    private static AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = (billingResult) -> {
        Log.d(TAG, PurchaseEvent.AcknowledgePurchase + ":" + billingResult);
        _jsonWithBillingResult(PurchaseEvent.AcknowledgePurchase, billingResult, new JsonObjListener() {
            @Override
            public void OnOK(JSONObject json) throws JSONException {
            }
            @Override
            public void OnError(JSONObject json) throws JSONException {
            }
        });
    };

    /**
     * Reporting only: no records are stored, and OnOK turns each record into its toString text.
     */
    private static PurchaseHistoryResponseListener purchaseHistoryResponseListener = new PurchaseHistoryResponseListener() {
        @Override
        public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
            Log.d(TAG, PurchaseEvent.PurchaseHistory + ":" + billingResult + " list:" + list);
            _jsonWithBillingResult(PurchaseEvent.PurchaseHistory, billingResult, new JsonObjListener() {
                @Override
                public void OnOK(JSONObject json) throws JSONException {
                    JSONArray snapShotArray = new JSONArray();
                    for(PurchaseHistoryRecord p: list) {
                        snapShotArray.put(p.toString());
                    }
                    json.putOpt("list", snapShotArray);
                }

                @Override
                public void OnError(JSONObject json) throws JSONException {
                }
            });
        }
    };

    /**
     * Follows the same store, report, auto-handle order as the purchases-updated listener. It runs
     * after queryPurchase, and its event name is PurchasesUnfinished.
     */
    private static PurchasesResponseListener purchasesUnfinishedResponseListener = (billingResult, list) -> {
        if (list!=null) {
            for(Purchase p : list) {
                purchaseDictionary.put(p.getPurchaseToken(), p);
            }
        }
        _jsonWithBillingResult(PurchaseEvent.PurchasesUnfinished, billingResult, new JsonObjListener() {
            @Override
            public void OnOK(JSONObject json) throws JSONException {
                JSONArray snapShotArray = new JSONArray();
                for(Purchase p: list) {
                    snapShotArray.put(p.toString());
                }
                json.putOpt("list", snapShotArray);
            }
            @Override
            public void OnError(JSONObject json) throws JSONException {
            }
        });
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list!=null) {
            for(Purchase p : list) {
                handlePurchase(p);
            }
        }
    };

    //
    // Util
    //
    private static boolean _callUnity(String unityGameObjectOrPath, String eventName, String eventContent) {
        // UnityPlayer is reached by reflection, so this class loads and runs without Unity. The
        // method returns false when the class is absent, as on the Java-listener path. An
        // exception thrown inside UnitySendMessage is swallowed without any output.
        try {
            Class<?> unityClass = Class.forName("com.unity3d.player.UnityPlayer");
            if (unityClass != null) {
                Method method = unityClass.getMethod("UnitySendMessage", String.class, String.class, String.class);
                // UnitySendMessage is static, so the receiver argument to invoke is ignored.
                method.invoke(unityClass, unityGameObjectOrPath, eventName, eventContent);
                return true;
            }
        } catch (ClassNotFoundException ex) {
            System.out.println(ex.getMessage());
        } catch (NoSuchMethodException ex) {
            System.out.println(ex.getMessage());
        } catch (IllegalAccessException ex) {
            System.out.println(ex.getMessage());
        } catch (InvocationTargetException ex) {
        }
        return false;
    }

    /**
     * Builds the envelope {"event","code","debug"}, lets the listener add its fields, and then
     * sends the same string first to the Java listener and then to Unity. A consume that succeeds
     * sends event "ConsumePurchase", code 0 and a purchaseToken. A JSONException thrown by the
     * listener skips both deliveries.
     */
    private static JSONObject _jsonWithBillingResult(String event, BillingResult billingResult, JsonObjListener listener) {
        JSONObject json = new JSONObject();

        try {
            json.putOpt("event", event);
            json.putOpt("code", billingResult.getResponseCode());
            json.putOpt("debug", billingResult.getDebugMessage());
            if (listener!=null) {
                // Every OnError in this class is empty, so error events carry only event, code and
                // debug.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    listener.OnOK(json);
                } else {
                    listener.OnError(json);
                }
            }
            if (purchaseEventListener!=null) {
                purchaseEventListener.OnMessage(event, json.toString());
            }
            _callUnity(gameObjectName, "OnReceiveAndroidMessage", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Used when no BillingResult exists. It sends the same way but without code or debug.
     */
    private static JSONObject _jsonWithBillingResult(String event) {
        JSONObject json = new JSONObject();

        try {
            json.putOpt("event", event);
            if (purchaseEventListener!=null) {
                purchaseEventListener.OnMessage(event, json.toString());
            }
            _callUnity(gameObjectName, "OnReceiveAndroidMessage", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Returns null when UnityPlayer or its currentActivity field cannot be reached, and init then
     * proceeds with that null activity.
     */
    private static Activity _getUnityActivity() {
        try {
            Class<?> unityClass = Class.forName("com.unity3d.player.UnityPlayer");
            Field activityField = unityClass.getDeclaredField("currentActivity");
            // currentActivity is a static field, so the argument passed to get is ignored.
            return (Activity) activityField.get(unityClass);
        } catch (ClassNotFoundException ex) {
            System.out.println(ex.getMessage());
        } catch (IllegalAccessException ex) {
            System.out.println(ex.getMessage());
        } catch (NoSuchFieldException ex) {
            System.out.println(ex.getMessage());
        }
        return null;
    }
}
