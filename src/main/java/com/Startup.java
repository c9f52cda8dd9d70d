/*
 * Stores the given activity in the engine's static currentActivity, replacing any earlier one.
 */
package com;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

public class Startup {

    // The game's scripts reach the activity's methods through the engine
    public static void begin(Activity activity) {
        UnityPlayer.currentActivity = activity;
    }
}
