/*
 * Stand-in for Unity's player view (com.unity3d.player.UnityPlayer): the Unity engine is not
 * rebuilt. It is a plain FrameLayout, and UnitySendMessage prints each message on one line
 * instead of handing it to the game's scripts.
 */
package com.unity3d.player;

import android.content.Context;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + "." + method + " " + message);
    }
}
