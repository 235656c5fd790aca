/*
 * Stand-in for the Unity engine's UnityPlayer, which no registry serves: the activity Unity runs
 * in, and UnitySendMessage, which logs each message and hands it to the receiver that the host
 * sets (the example prints it, the tests record it).
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;
    public static Receiver receiver;

    /** What the host does with a message that the engine would deliver to a game object. */
    public interface Receiver {
        void onMessage(String gameObjectName, String method, String message);
    }

    public static void UnitySendMessage(String gameObjectName, String method, String message) {
        Log.i("Unity", gameObjectName + "." + method + " " + message);
        if (receiver != null) {
            receiver.onMessage(gameObjectName, method, message);
        }
    }
}
