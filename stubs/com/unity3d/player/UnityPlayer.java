/*
 * Stand-in for Unity's com.unity3d.player.UnityPlayer, which the Unity engine provides on a device.
 * It holds the activity that Unity runs in and only reports each message sent to Unity: one log line
 * "<gameObject> <method> <message>" under the tag "Unity", which the example prints and tests read.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + " " + method + " " + message);
    }
}
