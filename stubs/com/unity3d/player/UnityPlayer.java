// Stand-in for Unity's player (not served here): it holds the game's activity and prints each message a game object would receive.
package com.unity3d.player;

import android.app.Activity;

/**
 * Prints each message to standard output and delivers nothing, unlike Unity, which calls the named
 * method on the named game object.
 */
public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + " " + method + " " + message);
    }
}
