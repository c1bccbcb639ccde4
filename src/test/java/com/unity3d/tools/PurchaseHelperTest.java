/*
 * Runs PurchaseHelper under Robolectric against the stub billing client and checks the JSON events
 * it reports. A recording listener passed to init stores each event as a name and JSON pair, and
 * small helpers pick events out by name and parse the purchase that is embedded in them as text.
 * Before each test, reflection resets the helper's static client and the stub's static paid flag,
 * so every test starts unconnected and unpaid. Order matters: startConnection must come first for
 * any answer other than disconnected, and queryProductDetails must come before buy or
 * subscription; connectAndQuery arranges both and then clears what they sent.
 */
package com.unity3d.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchaseHelperTest {
    /**
     * Asks for one inapp id, one subs id and an id the stub catalogue lacks, so the answer holds
     * two product types and the unknown id simply drops out of the inapp list.
     */
    private static final String CATALOGUE_QUERY = "[{\"id\":\"coins_100\",\"type\":\"inapp\"},"
            + "{\"id\":\"premium\",\"type\":\"subs\"},{\"id\":\"unknown\",\"type\":\"inapp\"}]";

    /**
     * Filled in arrival order by the listener given to init; tests clear it to ignore events from
     * earlier calls.
     */
    private final List<String[]> messages = new ArrayList<>(); // event name, JSON
    private Activity activity;

    @Before
    public void startAnApp() throws Exception {
        setStatic(PurchaseHelper.class, "billingClient", null); // each test is a new run of the app
        // paid is static on the stub client, so without this reset a paid test would leak
        // PURCHASED states into the next test.
        setPaid(false);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PurchaseHelper.init(activity, (eventName, message) -> messages.add(new String[] {eventName, message}));
    }

    @Test
    public void startConnectionReportsTheConnection() throws Exception {
        assertFalse(PurchaseHelper.isConnected());
        PurchaseHelper.startConnection();
        assertTrue(PurchaseHelper.isConnected());
        JSONObject connected = only("BillingServiceConnected");
        // 0 is OK; the stub's debug message is empty, but the key is still expected.
        assertEquals(0, connected.getInt("code"));
        assertTrue(connected.has("debug"));
    }

    @Test
    public void queryProductDetailsSendsTheMatchingProductsOfEachType() throws Exception {
        PurchaseHelper.startConnection();
        PurchaseHelper.queryProductDetails(CATALOGUE_QUERY);
        List<JSONObject> answers = all("ProductDetails");
        // One ProductDetails message per product type, and the unknown id adds none.
        assertEquals(2, answers.size());
        JSONObject inapp = find(answers, "inapp");
        assertEquals(1, inapp.getJSONArray("list").length());
        JSONObject coins = inapp.getJSONArray("list").getJSONObject(0);
        assertEquals("coins_100", coins.getString("productId"));
        assertEquals("USD", coins.getString("priceCurrencyCode"));
        assertEquals("$0.99", coins.getString("formattedPrice"));
        // Micros are millionths of the currency unit: 0.99 USD gives 0.99 × 1,000,000 = 990,000.
        assertEquals(990000L, coins.getLong("priceAmountMicros"));
        assertEquals("100 Coins", coins.getString("name"));
        JSONObject premium = find(answers, "subs").getJSONArray("list").getJSONObject(0);
        assertEquals("premium", premium.getString("productId"));
        // The stub catalogue gives premium no one-time offer, so no price fields are sent for it.
        assertFalse(premium.has("formattedPrice"));
    }

    @Test
    public void unpaidBuySendsThePendingPurchaseAndConsumesNothing() throws Exception {
        connectAndQuery();
        PurchaseHelper.buy("coins_100", "account-7", "profile-9");
        JSONObject purchase = purchaseIn(only("PurchasesUpdated"));
        // 2 is PENDING: with paid false, the stub makes every new purchase pending, and the last
        // assertion checks that nothing is then consumed.
        assertEquals(2, purchase.getInt("purchaseState"));
        assertEquals("account-7", purchase.getString("obfuscatedAccountId"));
        assertEquals("profile-9", purchase.getString("obfuscatedProfileId"));
        assertTrue(all("ConsumePurchase").isEmpty());
    }

    @Test
    public void paidBuyIsConsumedWithItsFields() throws Exception {
        setPaid(true);
        connectAndQuery();
        PurchaseHelper.buy("coins_100", "account-7");
        JSONObject purchase = purchaseIn(only("PurchasesUpdated"));
        JSONObject consumed = only("ConsumePurchase");
        assertEquals(0, consumed.getInt("code"));
        assertEquals(purchase.getString("purchaseToken"), consumed.getString("purchaseToken"));
        assertEquals(purchase.getString("orderId"), consumed.getString("orderId"));
        assertEquals("coins_100", consumed.getString("productId"));
        // 1 is PURCHASED, and the stub always sets quantity to 1.
        assertEquals(1, consumed.getInt("purchaseState"));
        assertEquals(1, consumed.getInt("quantity"));
        assertEquals("account-7", consumed.getString("obfuscatedAccountId"));
        // Absent because buy got only an account id, and the stub stores no null id.
        assertFalse(consumed.has("obfuscatedProfileId"));
    }

    @Test
    public void paidSubscriptionToABasePlanIsAcknowledged() throws Exception {
        setPaid(true);
        connectAndQuery();
        // yearly is one of premium's base plans in the stub catalogue; a paid subscription is
        // acknowledged, not consumed.
        PurchaseHelper.subscription("premium", "yearly");
        assertEquals("premium", purchaseIn(only("PurchasesUpdated")).getString("productId"));
        assertEquals(0, only("AcknowledgePurchase").getInt("code"));
        assertTrue(all("ConsumePurchase").isEmpty());
    }

    @Test
    public void consumeByTokenReachesTheStoreForSeenTokensOnly() throws Exception {
        setPaid(true);
        connectAndQuery();
        PurchaseHelper.buy("coins_100");
        String token = only("ConsumePurchase").getString("purchaseToken");
        messages.clear();
        // A token the helper never saw in a purchase never reaches the store, so not even an error
        // message is sent.
        PurchaseHelper.consume("never-seen");
        assertTrue(messages.isEmpty());
        PurchaseHelper.consume(token); // a second consume of the same purchase
        JSONObject again = only("ConsumePurchase");
        // 8 is ITEM_NOT_OWNED: the first consume removed the purchase from the stub's owned list,
        // and this answer carries no token.
        assertEquals(8, again.getInt("code"));
        assertFalse(again.has("purchaseToken"));
    }

    @Test
    public void queryPurchaseSendsTheOwnedPurchasesOfThatType() throws Exception {
        // Unpaid, so the purchase stays pending and owned, and queryPurchase reports it as
        // unfinished.
        connectAndQuery();
        PurchaseHelper.buy("coins_100");
        String token = purchaseIn(only("PurchasesUpdated")).getString("purchaseToken");
        PurchaseHelper.queryPurchase("inapp");
        assertEquals(token, purchaseIn(only("PurchasesUnfinished")).getString("purchaseToken"));
    }

    @Test
    public void queryRecentPurchaseKeepsConsumedPurchases() throws Exception {
        setPaid(true);
        connectAndQuery();
        PurchaseHelper.buy("coins_100");
        String token = only("ConsumePurchase").getString("purchaseToken");
        // History is drawn from every purchase ever made, so a consumed purchase still appears;
        // each entry is a record's text containing its token.
        PurchaseHelper.queryRecentPurchase("inapp");
        JSONArray history = only("PurchaseHistory").getJSONArray("list");
        assertEquals(1, history.length());
        assertTrue(history.getString(0).contains(token));
    }

    @Test
    public void badRequestsStartNothing() throws Exception {
        PurchaseHelper.startConnection();
        // Malformed JSON: the array is never closed.
        PurchaseHelper.queryProductDetails("[{\"id\":\"coins_100\"");
        // No type field.
        PurchaseHelper.queryProductDetails("[{\"id\":\"coins_100\"}]");
        PurchaseHelper.buy("coins_100"); // never queried
        // Only the BillingServiceConnected event; none of the three bad calls sent anything.
        assertEquals(1, messages.size());
        PurchaseHelper.queryProductDetails(CATALOGUE_QUERY);
        messages.clear();
        // weekly is not a base plan of premium, so no flow starts.
        PurchaseHelper.subscription("premium", "weekly");
        assertTrue(messages.isEmpty());
    }

    @Test
    public void callsBeforeTheConnectionAnswerDisconnectedWithoutAList() throws Exception {
        PurchaseHelper.queryProductDetails(CATALOGUE_QUERY);
        PurchaseHelper.queryPurchase("inapp");
        PurchaseHelper.queryRecentPurchase("subs");
        // Four messages, not three: the catalogue query holds two product types and each type
        // answers separately, all with SERVICE_DISCONNECTED (-1).
        assertEquals(4, messages.size());
        for (String[] message : messages) {
            JSONObject json = new JSONObject(message[1]);
            assertEquals(-1, json.getInt("code"));
            assertFalse(json.has("list"));
        }
    }

    @Test
    public void initWithAGameObjectSendsResultsToUnity() throws Exception {
        // Clears the client that the init in startAnApp made, so init(String) below begins from no
        // client, as every test does.
        setStatic(PurchaseHelper.class, "billingClient", null);
        // init(String) takes no activity, so the test supplies one through
        // UnityPlayer.currentActivity.
        UnityPlayer.currentActivity = activity;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The UnityPlayer stub prints each message it is sent, so standard output is captured,
        // with autoflush on.
        System.setOut(new PrintStream(printed, true));
        try {
            PurchaseHelper.init("Shop");
            PurchaseHelper.startConnection();
        } finally {
            // Restored in finally so that a failing call does not leave later output going into
            // the buffer.
            System.setOut(out);
        }
        // Expected form: UnitySendMessage, then the game object, the method and the JSON, whose
        // first key is event.
        assertTrue(printed.toString().contains("UnitySendMessage Shop OnReceiveAndroidMessage {\"event\":\"BillingServiceConnected\""));
    }

    /**
     * Connects and loads the catalogue, since buy and subscription need the queried details, then
     * drops the events those two calls sent.
     */
    private void connectAndQuery() {
        PurchaseHelper.startConnection();
        PurchaseHelper.queryProductDetails(CATALOGUE_QUERY);
        messages.clear();
    }

    /**
     * Returns the parsed JSON of every message with this event name, in order; along the way it
     * checks that every message, matching or not, repeats its own event name inside its JSON.
     */
    private List<JSONObject> all(String event) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (String[] message : messages) {
            JSONObject json = new JSONObject(message[1]);
            assertEquals(message[0], json.getString("event"));
            if (message[0].equals(event)) {
                found.add(json);
            }
        }
        return found;
    }

    /**
     * Fails, with the event name as the message, unless exactly one message has this event.
     */
    private JSONObject only(String event) throws Exception {
        List<JSONObject> found = all(event);
        assertEquals(event, 1, found.size());
        return found.get(0);
    }

    /**
     * Tells the per-type answers apart by the productType of the first product in each list; an
     * answer with an empty list makes getJSONObject(0) throw.
     */
    private static JSONObject find(List<JSONObject> answers, String productType) throws Exception {
        for (JSONObject answer : answers) {
            if (answer.getJSONArray("list").getJSONObject(0).getString("productType").equals(productType)) {
                return answer;
            }
        }
        throw new AssertionError("no " + productType + " products");
    }

    // A purchase is sent as the billing library's toString(): its JSON follows the first "{".
    private static JSONObject purchaseIn(JSONObject message) throws Exception {
        JSONArray list = message.getJSONArray("list");
        // Each of these events is expected to carry exactly one purchase.
        assertEquals(1, list.length());
        String text = list.getString(0);
        return new JSONObject(text.substring(text.indexOf('{')));
    }

    private static void setPaid(boolean paid) throws Exception {
        setStatic(BillingClient.class, "paid", paid);
    }

    /**
     * Writes a field whether it is private or not; null works as the target only because the field
     * is static.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
