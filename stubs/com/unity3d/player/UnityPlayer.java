// Stand-in: the Unity engine: a plain view; what the game's scripts would receive is logged under "Unity".
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

    public static Activity currentActivity;

    public UnityPlayer(Context context) {
        super(context);
    }

    /**
     * Does nothing here, while the real player pauses the running game.
     */
    public void pause() {}

    public void resume() {}

    public void quit() {}

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
