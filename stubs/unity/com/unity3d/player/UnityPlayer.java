// Stand-in for Unity's UnityPlayer, which the game's Unity engine supplies; kept out of the jar.
// UnitySendMessage logs each message under the tag "Unity" instead of calling a script.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String object, String method, String message) {
        Log.i("Unity", object + "." + method + "(" + message + ")");
    }
}
