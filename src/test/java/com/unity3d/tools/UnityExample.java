/*
 * Runs the whole purchase flow once through the Unity entry points against an unpaid stub client,
 * only so that the messages get printed; it asserts nothing.
 */
package com.unity3d.tools;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the plug-in as a Unity game does, and no more: `mvn -B test -Dtest=UnityExample`.
 * Each message that the game object "Shop" receives is printed by the UnityPlayer stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
    @Test
    public void run() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        PurchaseHelper.init("Shop");
        PurchaseHelper.startConnection();
        PurchaseHelper.queryProductDetails("[{\"id\":\"coins_100\",\"type\":\"inapp\"},{\"id\":\"premium\",\"type\":\"subs\"}]");
        // Unpaid by default, so this purchase stays pending, and the inapp query below reports it.
        PurchaseHelper.buy("coins_100");
        PurchaseHelper.subscription("premium", "monthly");
        PurchaseHelper.queryPurchase("inapp");
        PurchaseHelper.queryRecentPurchase("subs");
    }
}
