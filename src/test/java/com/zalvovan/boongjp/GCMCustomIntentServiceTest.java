/*
 * Tests GCMCustomIntentService, which receives pushes as ACTION_RECEIVE intents. A push is shown
 * only when it is an in-game push, the game is not running, and its alert is non-empty. When
 * shown, it appears as notification id 3 with a toast and a badge broadcast. Title and alert are
 * URL-decoded when possible.
 */
package com.zalvovan.boongjp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import net.zalvovan.push.GCMIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GCMCustomIntentServiceTest
{
	private final Application context = RuntimeEnvironment.getApplication();
	
	private Notification deliver(String title, String alert, String ingame)
	{
		Intent push = new Intent(GCMIntentService.ACTION_RECEIVE)
				.putExtra("title", title)
				.putExtra("alert", alert)
				.putExtra(GCMIntentService.EXTRA_IN_GAME, ingame);
		// handleIntent runs onHandleIntent on the test thread, so the push is processed before the
		// next line runs.
		Robolectric.buildIntentService(GCMCustomIntentService.class, push).create().handleIntent();
		shadowOf(Looper.getMainLooper()).idle();
		// Returns null when the push posted nothing.
		return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(3);
	}
	
	@Test
	public void inGamePushIsShownDecodedWhileTheGameIsPaused()
	{
		// Pausing after setup leaves MainActivity.IsRunning false, which is the state in which
		// pushes are shown.
		Robolectric.buildActivity(MainActivity.class).setup().pause();
		
		// "Event%20starts" decodes to "Event starts"; "100%" has an incomplete escape.
		Notification shown = deliver("Event%20starts", "100%", "true");
		assertEquals("Event starts", shadowOf(shown).getContentTitle());
		// A value that can't be URL-decoded is shown as it came.
		assertEquals("100%", shadowOf(shown).getContentText());
		assertEquals("100%", ShadowToast.getTextOfLatestToast());
		assertTrue(AlarmServiceTest.lastBadge(context).getIntExtra("badge_count", -1) > 0);
	}
	
	@Test
	public void runningGameOtherPushesAndEmptyAlertsShowNothing()
	{
		ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
		// While the game is running, even an in-game push shows nothing.
		assertNull(deliver("Event", "Now", "true"));
		
		game.pause();
		// ingame "false" is not an in-game push, and the empty alert below is dropped as well.
		assertNull(deliver("Event", "Now", "false"));
		assertNull(deliver("Event", "", "true"));
		assertNull(ShadowToast.getLatestToast());
	}
}
