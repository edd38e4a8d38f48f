// Stand-in for Unity's UnityPlayerActivity, which the game's Unity engine supplies; kept out of the jar.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only currentActivity is set here; Unity's own activity also creates and shows the player
        // view in onCreate.
        UnityPlayer.currentActivity = this;
    }
}
