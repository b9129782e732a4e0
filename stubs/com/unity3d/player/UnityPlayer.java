/*
 * Stand-in for the Unity engine's player, which is not rebuilt here: a plain view where the game
 * would render, and UnitySendMessage, which logs each message under the tag "UnityPlayer" as
 * gameObject.method(param) so that a run can read what the game was sent.
 */
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout
{
	public UnityPlayer(Context context)
	{
		super(context);
	}
	
	public static void UnitySendMessage(String gameObject, String method, String param)
	{
		Log.i("UnityPlayer", gameObject + "." + method + "(" + param + ")");
	}
}
