/*
 * Robolectric tests for the local-push queue. The game stores a JSON array of entries and its size
 * in shared preferences. AlarmService.startAlarm schedules an RTC_WAKEUP alarm for the next entry,
 * and firing that alarm posts a notification, a toast and a badge broadcast, then schedules the
 * following entry. setUp fetches the alarm and notification managers that the helpers and tests
 * read. fire drives one alarm through the main looper and clears notifications, so each call sees
 * only what that alarm posted.
 */
package com.zalvovan.boongjp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlarmServiceTest
{
	private Application context;
	/**
	 * A shadow rather than the manager itself, so tests can peek at and fire scheduled alarms
	 * without waiting for real time.
	 */
	private ShadowAlarmManager alarms;
	private NotificationManager notifications;
	
	@Before
	public void setUp()
	{
		context = RuntimeEnvironment.getApplication();
		alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	/** Stores the queue as the game does. */
	private SharedPreferences storeQueue(String json, int size)
	{
		// The preferences file is named by Const.PACKAGE_NAME and uses the keys localpushjson and
		// localpushsize; commit writes synchronously, so the queue is in place before startAlarm
		// reads it.
		SharedPreferences sp = context.getSharedPreferences(Const.PACKAGE_NAME, Context.MODE_PRIVATE);
		sp.edit().putString("localpushjson", json).putInt("localpushsize", size).commit();
		return sp;
	}
	
	/** Fires the pending alarm and returns the local notification's title, or null for none. */
	private String fire()
	{
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		alarms.fireAlarm(alarm);
		// Runs work posted to the main looper, so the notification and toast exist before they are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		Notification shown = shadowOf(notifications).getNotification(LocalPushService.NOTIFY_ID);
		// Without this, a notification left by an earlier fire would be returned again, and a null
		// result could not prove that nothing was shown.
		notifications.cancelAll();
		return shown == null ? null : shadowOf(shown).getContentTitle().toString();
	}
	
	/**
	 * Package-visible so GCMCustomIntentServiceTest can reuse it. Broadcasts are scanned from the
	 * newest back, so the latest badge count wins; it returns null when no badge broadcast was
	 * sent.
	 */
	static Intent lastBadge(Application context)
	{
		List<Intent> sent = shadowOf(context).getBroadcastIntents();
		for (int i = sent.size() - 1; i >= 0; i--)
			if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.get(i).getAction()))
				return sent.get(i);
		return null;
	}
	
	@Test
	public void localPushIsShownThenTheNextIsScheduled()
	{
		// Entry times are in milliseconds: 60000 for the first entry and 120000 for the second.
		storeQueue("[{reload:0,time:60000,title:'Stamina',alert:'Full'},{reload:0,time:120000,title:'Gift',alert:'Ready'}]", 2);
		// Taken after storing, just before scheduling, so the 1000 ms tolerance below absorbs the
		// time the calls take.
		long now = System.currentTimeMillis();
		
		AlarmService.startAlarm(context);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		// Expected trigger is about now + 60000, for example 1000000 + 60000 = 1060000 within one
		// second.
		assertTrue(Math.abs(alarm.triggerAtTime - now - 60000) < 1000);
		
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		
		Notification shown = shadowOf(notifications).getNotification(LocalPushService.NOTIFY_ID);
		assertEquals("Stamina", shadowOf(shown).getContentTitle());
		assertEquals("Full", shadowOf(shown).getContentText());
		// The first post of the local push carries a count of 1.
		assertEquals(1, shown.number);
		assertEquals("Full", ShadowToast.getTextOfLatestToast());
		assertEquals(1, lastBadge(context).getIntExtra("badge_count", -1));
		// Firing happens at once in test time, so the second entry's 120000 ms lands near now +
		// 120000.
		assertTrue(Math.abs(alarms.peekNextScheduledAlarm().triggerAtTime - now - 120000) < 1000);
	}
	
	@Test
	public void reloadRepeatsAnEntryBeforeTheCursorMoves()
	{
		// A reload of 2 shows entry A once plus two repeats, three times in all, before the cursor
		// moves to B.
		storeQueue("[{reload:2,time:1000,title:'A',alert:'a'},{reload:0,time:1000,title:'B',alert:'b'}]", 2);
		
		AlarmService.startAlarm(context);
		assertEquals("A", fire());
		assertEquals("A", fire());
		assertEquals("A", fire());
		assertEquals("B", fire());
		// After the last entry, no further alarm is scheduled.
		assertNull(alarms.peekNextScheduledAlarm());
	}
	
	@Test
	public void gameInFrontShowsNothingButSchedulesTheNext()
	{
		storeQueue("[{reload:0,time:1000,title:'A',alert:'a'},{reload:0,time:1000,title:'B',alert:'b'}]", 2);
		// Fills the running-task list so that Utility.getCurrentActivity reports MainActivity of
		// the game's package on top.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(Const.PACKAGE_NAME, MainActivity.class.getName());
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		
		AlarmService.startAlarm(context);
		assertNull(fire());
		// The alarm still advances while the game is in front: the preference "alert" holds the
		// next entry's text.
		assertEquals("b", context.getSharedPreferences(Const.PACKAGE_NAME, Context.MODE_PRIVATE).getString("alert", null));
		assertTrue(alarms.peekNextScheduledAlarm() != null);
	}
	
	@Test
	public void emptyQueueAndResetScheduleNothing()
	{
		// With no stored queue, nothing is scheduled.
		AlarmService.startAlarm(context);
		assertNull(alarms.peekNextScheduledAlarm());
		
		SharedPreferences sp = storeQueue("[{reload:0,time:1000,title:'A',alert:'a'},{reload:0,time:1000,title:'B',alert:'b'}]", 2);
		AlarmService.startAlarm(context);
		// Cancels the pending alarm and clears the queue: the size becomes 0 and the JSON key is
		// removed.
		AlarmService.resetAlarm(context);
		assertNull(alarms.peekNextScheduledAlarm());
		assertEquals(0, sp.getInt("localpushsize", -1));
		assertFalse(sp.contains("localpushjson"));
	}
	
	@Test
	public void resumeRemovesTheLocalPushAndResetsTheBadge()
	{
		// Both posts use the same id, so the second replaces the first but raises the count to 2.
		LocalPushService.createStatusBarNotify(context, "A", "a", LocalPushService.NOTIFY_ID);
		LocalPushService.createStatusBarNotify(context, "B", "b", LocalPushService.NOTIFY_ID);
		assertEquals(2, shadowOf(notifications).getNotification(LocalPushService.NOTIFY_ID).number);
		
		// setup runs through resume, which removes the notification and broadcasts a badge count
		// of 0.
		Robolectric.buildActivity(MainActivity.class).setup();
		assertNull(shadowOf(notifications).getNotification(LocalPushService.NOTIFY_ID));
		assertEquals(0, lastBadge(context).getIntExtra("badge_count", -1));
		
		LocalPushService.createStatusBarNotify(context, "C", "c", LocalPushService.NOTIFY_ID);
		// The count restarts at 1 after the resume reset it.
		assertEquals(1, shadowOf(notifications).getNotification(LocalPushService.NOTIFY_ID).number);
	}
}
