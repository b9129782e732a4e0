/*
 * Tests MainActivity's static methods that the game calls: running state and current instance
 * across the lifecycle, web views keyed by URL in a layer over the game view, the anti-cheat
 * player id and certification, cookies, the progress dialog, view intents, and a delayed move to
 * the back. Messages sent back to the game are read from log entries under the tag "UnityPlayer"
 * through unityMessages, and anti-cheat reports from the tag "NmssSa". Most tests build and resume
 * an activity with start before calling the static methods.
 */
package com.zalvovan.boongjp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	/** What the Unity stand-in was sent, as object.method(param). */
	static List<String> unityMessages()
	{
		// Keeps log order; callers compare whole strings such as "0.
		// Global.WebViewLoadError(url)".
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer"))
			messages.add(item.msg);
		return messages;
	}
	
	private static MainActivity start()
	{
		// setup drives the activity through create, start and resume.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}
	
	@Test
	public void startShowsTheGameAndTracksRunning()
	{
		// Built step by step and kept in a controller so the test can pause it later.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start().resume();
		MainActivity activity = controller.get();
		
		assertTrue(MainActivity.IsRunning());
		assertSame(activity, MainActivity.GetActivity());
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The game view is the first child of the content view; the web-view layer follows it.
		assertTrue(content.getChildAt(0) instanceof UnityPlayer);
		
		controller.pause();
		assertFalse(MainActivity.IsRunning());
	}
	
	@Test
	public void webViewsGoIntoTheLayerOverTheGame()
	{
		MainActivity activity = start();
		// The layer that holds the web views is the content view's second child.
		ViewGroup layer = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(1);
		
		// The margins are given as left, top, right, bottom. The third call repeats the first URL
		// and adds no view, so the layer holds 2 views and the first keeps margins 1, 2, 3, 4.
		MainActivity.CreateWebView("https://game.example/notice", "", 1, 2, 3, 4);
		MainActivity.CreateWebView("https://game.example/event", "id=7", 5, 6, 7, 8);
		MainActivity.CreateWebView("https://game.example/notice", "", 9, 9, 9, 9);
		
		assertEquals(2, layer.getChildCount());
		WebView notice = (WebView) layer.getChildAt(0);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) notice.getLayoutParams();
		assertEquals(1, params.leftMargin);
		assertEquals(2, params.topMargin);
		assertEquals(3, params.rightMargin);
		assertEquals(4, params.bottomMargin);
		assertEquals("https://game.example/notice", shadowOf(notice).getLastLoadedUrl());
		assertEquals(5, ((FrameLayout.LayoutParams) layer.getChildAt(1).getLayoutParams()).leftMargin);
		
		// The client reports to the game: a finished load with the page's URL, and an error with
		// the failing URL.
		shadowOf(notice).getWebViewClient().onPageFinished(notice, "https://game.example/notice");
		shadowOf(notice).getWebViewClient().onReceivedError(notice, -2, "host lookup", "https://game.example/missing");
		assertTrue(unityMessages().contains("0. Global.WebViewDidFinishLoad(https://game.example/notice)"));
		assertTrue(unityMessages().contains("0. Global.WebViewLoadError(https://game.example/missing)"));
		
		// Destroying by URL removes that view; creating it again appends a new view rather than
		// reusing the old one.
		MainActivity.DestroyWebView("https://game.example/notice");
		assertEquals(1, layer.getChildCount());
		MainActivity.CreateWebView("https://game.example/notice", "", 0, 0, 0, 0);
		assertEquals(2, layer.getChildCount());
		assertNotEquals(notice, layer.getChildAt(1));
	}
	
	@Test
	public void antiCheatGetsThePlayerAndCertifiesTokens()
	{
		start();
		
		// The player id set here is the one named in the integrity report.
		MainActivity.SetPlayerID("player-7");
		MainActivity.DetectAppFalsification();
		List<ShadowLog.LogItem> reports = ShadowLog.getLogsForTag("NmssSa");
		assertTrue(reports.get(reports.size() - 1).msg.endsWith("player-7"));
		
		// Certification depends only on the token: token-a gives the same value twice, and token-b
		// differs; GetCertification returns the latest value.
		MainActivity.CheckCertification("token-a");
		String first = MainActivity.GetCertification();
		MainActivity.CheckCertification("token-b");
		assertNotEquals(first, MainActivity.GetCertification());
		MainActivity.CheckCertification("token-a");
		assertEquals(first, MainActivity.GetCertification());
		
		// The detection callback forwards only the type, 3, to the game; the message text is not
		// passed.
		MainActivity.NmsgDetectCallBack.onDetectNotify(3, "speed hack");
		assertTrue(unityMessages().contains("0. Global.NmsgDetectCallBack(3)"));
	}
	
	@Test
	public void customCookiesAreSetForBothDomains()
	{
		start();
		CookieManager cookies = CookieManager.getInstance();
		
		// Each key of the JSON object becomes a cookie, with numbers as text (level=12), set for
		// both the host and its dot-prefixed domain.
		MainActivity.SetCustomCookie("{\"session\":\"abc\",\"level\":12}");
		for (String domain : new String[] {"publisher.example", ".publisher.example"})
		{
			String cookie = cookies.getCookie(domain);
			assertTrue(cookie, cookie.contains("session=abc"));
			assertTrue(cookie, cookie.contains("level=12"));
		}
		
		// Cleared first so the check below sees only what the malformed call sets, which is
		// nothing.
		cookies.removeAllCookies(null);
		MainActivity.SetCustomCookie("{not json");
		assertNull(cookies.getCookie("publisher.example"));
	}
	
	@Test
	public void onlyOneProgressDialogIsShown()
	{
		start();
		
		MainActivity.ShowProgressDialog("Loading", "first");
		Dialog first = ShadowDialog.getLatestDialog();
		// Showing a second dialog dismisses the first, so at most one is shown.
		MainActivity.ShowProgressDialog("Loading", "second");
		Dialog second = ShadowDialog.getLatestDialog();
		assertFalse(first.isShowing());
		assertTrue(second.isShowing());
		
		MainActivity.HideProgressDialog();
		assertFalse(second.isShowing());
	}
	
	@Test
	public void openUrlMarketAndReviewStartViewIntents()
	{
		MainActivity activity = start();
		
		// An empty or null URL starts no activity.
		MainActivity.OpenURL("");
		MainActivity.OpenURL(null);
		assertNull(shadowOf(activity).getNextStartedActivity());
		
		MainActivity.OpenURL("https://game.example/help");
		// Started activities come back newest first.
		MainActivity.OpenMarket();
		MainActivity.OpenReview();
		// Market and review both open Static.MARKET.
		for (String url : new String[] {Static.MARKET, Static.MARKET, "https://game.example/help"})
		{
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(url, intent.getDataString());
		}
	}
	
	@Test
	public void terminateProcessMovesTheTaskBackAfterHalfASecond()
	{
		MainActivity activity = start();
		
		MainActivity.TerminateProcess();
		// TerminateProcess moves the task back after a 500 ms delay: at 499 ms it has not moved,
		// and 1 ms later it has.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
		assertFalse(shadowOf(activity).isTaskMovedToBack());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertTrue(shadowOf(activity).isTaskMovedToBack());
	}
}
