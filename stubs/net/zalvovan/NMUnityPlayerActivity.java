/*
 * Stand-in for the publisher SDK's Unity activity: an Activity that shows the game's view
 * (the UnityPlayer stand-in) as its content.
 */
package net.zalvovan;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

public class NMUnityPlayerActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(new UnityPlayer(this));
	}
}
