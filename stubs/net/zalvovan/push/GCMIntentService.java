/*
 * Stand-in for the publisher's push service (GCM, a server that can't be had here). A delivered
 * push is an intent with the action com.google.android.c2dm.intent.RECEIVE and the push's extras;
 * it goes to onMessage, which here only logs. A push is an in-game push when its extra "ingame"
 * is "true".
 */
package net.zalvovan.push;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class GCMIntentService extends IntentService
{
	private static final String TAG = "GCMIntentService";
	public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	public static final String EXTRA_IN_GAME = "ingame";
	
	public GCMIntentService()
	{
		super(TAG);
	}
	
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (ACTION_RECEIVE.equals(intent.getAction()))
			onMessage(this, intent);
	}
	
	protected void onMessage(Context context, Intent intent)
	{
		Log.i(TAG, "Push received: " + intent.getExtras());
	}
	
	protected boolean isInGamePush(Intent intent)
	{
		return Boolean.parseBoolean(intent.getStringExtra(EXTRA_IN_GAME));
	}
}
