/*
 * Hosts the Unity game and gives game code static bridge methods for web view overlays, a progress
 * dialog, external links, cookies, anti-tamper certification and process shutdown. onCreate stores
 * the activity, a handler and the overlay layout in static fields, so the static methods work only
 * after it has run. m_Running follows the resume and pause calls, and GCMCustomIntentService reads
 * it to hold back remote notifications while the game is in front. Results go back to the game
 * through UnitySendMessage to the "0. Global" object.
 */
package com.zalvovan.boongjp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.facebook.AppEventsLogger;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import net.zalvovan.NMUnityPlayerActivity;
import net.zalvovan.util.CookieHelper;

import nmss.app.NmssSa;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends NMUnityPlayerActivity
{
	enum WebViewLocation 
	{		
		NOT_USED,
		GAME_MAIN,
		EVENT_MENU,
		ETC_MENU,
		CUSTOM_MENU
	};
	
	private static String TAG = "MainActivity";
	private static Activity m_Activity = null;
	/**
	 * One web view per URL: CreateWebView reuses the view stored for a URL and DestroyWebView
	 * removes it.
	 */
	private static Hashtable<String, WebView> m_WebViewList = new Hashtable<String, WebView>();
	private static ProgressDialog m_ProgressDialog;
	private static Handler m_Handler;
	private static FrameLayout m_WebviewLayout = null;
	private static String m_URL = null;
	private static String m_Certification = null;
	
	/**
	 * Set true in onCreate and onResume, false in onPause and onDestroy.
	 */
	private static boolean m_Running = false;
	
	static public boolean IsRunning()
	{
		return m_Running;
	}
	
	public static Activity GetActivity()
	{
		return m_Activity;
	}
	
	public static Handler GetHandler()
	{
		return m_Handler;
	}
	
	
	public static String GetCertification()
	{
		return m_Certification;
	}
	
	public static String GetURL()
	{
		return m_URL;
	}
	
	public static void SetPlayerID(String PlayerID)
	{
		Static.PLAYER_ID = PlayerID;
		// The ID is stored first, so Static.PLAYER_ID holds it before it is passed to NmssSa.
		NmssSa.getInstObj().run(Static.PLAYER_ID);		
	}
	
	public static void SetKakaoID(String kakaoID)
	{
	}
	
	public static void SetCertification(String strCertification)
	{
		m_Certification = strCertification;
	}

	@Override
	protected void onStart()
	{
		log(TAG, "onStart");
        super.onStart();
	}
	
	@Override
	protected void onStop()
	{
		log(TAG, "onStop");
        super.onStop();
	}


    /**
     * Built in onCreate and applied again in onWindowFocusChanged.
     */
    private View m_DecorView;
    private int m_UiOption;

    @SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		log(TAG, "onCreate");
		
		// Window features must be requested before any content is set, so this comes before
		// super.onCreate.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
		
		// Passing null leaves the surface with the window, whose pixel format is then set to
		// 32-bit RGBX.
		getWindow().takeSurface(null);
		getWindow().setFormat(PixelFormat.RGBX_8888);
		
		// The static bridge methods use these fields, so calling them before this point hits null.
		m_Activity = this;
		m_Handler = new Handler();
		m_Running = true;
		
		// The layer the web views go into, over the game view.
		m_WebviewLayout = new FrameLayout(this);
		addContentView(m_WebviewLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
        // Immersive full-screen UI flags
        m_DecorView = getWindow().getDecorView();
        m_UiOption = 0;
        // Each later block adds flags only at that API level or newer; on a KitKat device the
        // value holds all six flags.
        m_UiOption |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        	m_UiOption |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN )
            m_UiOption |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN;
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT )
        	m_UiOption |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        
        // Runs after m_Activity is set, because InitCertification passes it to NmssSa.
        InitCertification();
	}
	
	public static void InitCertification()
	{
		NmssSa.getInstObj().init(m_Activity, NmsgDetectCallBack);
	}
	
	public static void CheckCertification(String token)
	{
		// Stores the value NmssSa returns for the token, which GetCertification later hands back.
		m_Certification = NmssSa.getInstObj().getCertValue(token);	
		
		Log.d("CheckCertification", m_Certification);
	}
	
	public static void DetectAppFalsification()
	{
		NmssSa.getInstObj().sendLogApkIntgError();
	}
	
    /**
     * Forwards only the detection type, as a decimal string such as "3", to the game's
     * "NmsgDetectCallBack"; the message text is dropped.
     */
    static NmssSa.DetectCallBack NmsgDetectCallBack = new NmssSa.DetectCallBack() 
	{
		@Override
		public void onDetectNotify(int type, String msg) 
		{							
			UnitySendMessage("0. Global", "NmsgDetectCallBack", Integer.toString(type));
		}
	};
	
	public void onConfigurationChanged(Configuration config)
	{
		super.onConfigurationChanged(config);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

				// Each time the window regains focus while running, the flags from onCreate are
				// set again 700 ms later, on KitKat or newer only.
				if (hasFocus && m_Running) {

					if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
					{
						m_Handler.postDelayed(new Runnable() {
							public void run() {
								m_DecorView.setSystemUiVisibility(m_UiOption);
							}
						}, 700);
					}
				}
			}
	
	protected void onPostCreate(Bundle savedInstanceState)
	{
        super.onPostCreate(savedInstanceState);
        
        // Keeps the screen from turning off while the game window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	@Override
	protected void onPause()
	{
	    NmssSa.getInstObj().onPause();
		
		// Cleared before the superclass pause, so remote pushes that arrive from here on are shown
		// as notifications.
		m_Running = false;
		
		super.onPause();
		
		AppEventsLogger.deactivateApp(m_Activity, Const.m_Facebook_AppKey);
	}
	
	@Override
	protected void onResume()
	{
	    NmssSa.getInstObj().onResume();
		
		m_Running = true;
		
		super.onResume();
		
		// Returning to the game clears the local notification and resets the badge count to zero.
		AlarmService.resumeAlarm(m_Activity);
    	AppEventsLogger.activateApp(m_Activity, Const.m_Facebook_AppKey);
	}
	
	@Override 
	protected void onDestroy() 
	{
		m_Running = false;
		
		super.onDestroy();
	}
	

	/**
	 * Runs 500 ms later on the handler from onCreate: the task goes to the back, each listed
	 * process whose name differs from the package name is killed, and then this process ends.
	 */
	public static void TerminateProcess()
	{
		log(TAG, "TerminateProcess");
		
		m_Handler.postDelayed(new Runnable()
		{
			public void run()
			{
				// Terminate process after 500 milliseconds.
				m_Activity.moveTaskToBack(true);
				
				ActivityManager activityManager = (ActivityManager) m_Activity.getSystemService(Context.ACTIVITY_SERVICE);
				List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
				
				for (int i = 0 ; i < processes.size() ; i++)
				{
					// killProcess only succeeds for processes of the same app user, so in effect
					// this ends the app's other named processes.
					if (!processes.get(i).processName.equals(m_Activity.getPackageName()))
						android.os.Process.killProcess(processes.get(i).pid);
				}
				
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}, 500); 
	}
	
	/**
	 * Has no body, so every log call in this class writes nothing.
	 */
	public static void log(String tag, String message)
	{
	}
	
	public static void UnitySendMessage(String gameObject, String message, String param)
	{
		UnityPlayer.UnitySendMessage(gameObject, message, param);
	}
	
	/**
	 * On the first call for a URL, creates a transparent web view at the given margins, adds it to
	 * the overlay layout and loads the page; later calls with the same URL only show it and scroll
	 * it to the top, ignoring postdata and margins. It creates and touches views, so it needs the
	 * UI thread.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public static void CreateWebView(String url, String postdata, int leftMargin, int topMargin, int rightMargin, int bottomMargin)
	{
		WebView webview = m_WebViewList.get(url);
		
		if (webview == null)
		{
			webview = new WebView(m_Activity);
			
			m_WebViewList.put(url, webview);
			
	        FrameLayout.LayoutParams FrameLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY);
	        
	        FrameLayoutParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
	        m_WebviewLayout.addView(webview, FrameLayoutParams);
			
			WebSettings webSettings = webview.getSettings();
			
			webSettings.setJavaScriptEnabled(true);
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);	
					
			webSettings.setLoadWithOverviewMode(true);
			webSettings.setUseWideViewPort(true);
			
			// The game shows behind the page.
			webview.setBackgroundColor(Color.TRANSPARENT);
			
			// Together with overview mode and the wide viewport, the smallest initial scale lets
			// the page be fitted out to the view's width.
			webview.setInitialScale(1);
			
			webview.setWebViewClient(new WebViewClient()
					 {
					 	// Here url is the link being followed, not the map key; it loads in the
					 	// same view and returning true stops any other app from handling it.
					 	public boolean shouldOverrideUrlLoading(WebView view, String url)
						{
							view.loadUrl(url);
							return true;
						}
						
						public void onPageFinished(WebView view, String url)
						{
							UnitySendMessage("0. Global", "WebViewDidFinishLoad", url);
			            }
			            
						public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
						{
							UnitySendMessage("0. Global", "WebViewLoadError", failingUrl);
			            }
					 });
			
			// Empty postdata means a GET; otherwise the body is the string's bytes in the platform
			// default charset, sent as a POST.
			if (Utility.IsEmpty(postdata))
			{			
				webview.loadUrl(url);
			}
			else
			{
				webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
				
				webview.postUrl(url, postdata.getBytes());
			}
		}
		else
		{
			webview.setVisibility(View.VISIBLE);
			webview.scrollTo(0, 0);
		}
	}

	public static void DestroyWebView(String url)
	{		
		// After removal, a CreateWebView call with the same URL builds and loads a new view.
		WebView webview = m_WebViewList.get(url);
		
		if (webview != null)
		{
			m_WebviewLayout.removeView(webview);
			m_WebViewList.remove(url);
		}
	}
	
	public static void ShowProgressDialog(String title, String message)
	{
		// Dismisses any dialog still shown, so only one is ever held in m_ProgressDialog.
		HideProgressDialog();
		
		m_ProgressDialog = ProgressDialog.show(m_Activity, title, message, true);
	}
	
	public static void HideProgressDialog()
	{
		if (m_ProgressDialog != null)
		{
			m_ProgressDialog.dismiss();
			m_ProgressDialog = null;
		}
	}
	
	public static void ShowProgress(int top, int bottom)
	{
	}

	public static void HideProgress()
	{
		ShowIndicator(false);
	}
	
	public static void ShowIndicator(boolean visibility)
	{
	}
	
	public static void OpenURL(final String url)
	{
		// Null or empty URLs are ignored; anything else goes to whichever app handles ACTION_VIEW
		// for it.
		if (url != null && !url.isEmpty())
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.setData(Uri.parse(url));
			
			m_Activity.startActivity(intent);
		}
	}
	
	public static void OpenMarket()
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		// Opens the store link held in Static.MARKET.
		intent.setData(Uri.parse(Static.MARKET));
		
		m_Activity.startActivity(intent);
	}
	
	public static void OpenReview()
	{
		// Opens the same link as OpenMarket, without the task and animation flags.
		log(TAG, "OpenReview : " + Static.MARKET);
		
		Intent intent = new Intent(Intent.ACTION_VIEW);
		
		intent.setData(Uri.parse(Static.MARKET));
		
		m_Activity.startActivity(intent);
	}
	
	// CustomCookie 설정용
	public static void SetCustomCookie(String jsonstr)
	{
		// Each key of the flat JSON object whose value getString can return goes into the map; a
		// failing key is printed and skipped. Invalid JSON aborts before any cookie is set. The
		// same map is then handed to CookieHelper twice, for the host and for its dot-prefixed
		// form.
		HashMap<String, String> cookieinfo = new HashMap<String, String>();
		
		try			
		{
			JSONObject metajsonobj = new JSONObject(jsonstr);
			
			if (metajsonobj != null)
			{
				Iterator<?> keys = metajsonobj.keys();
				
				while( keys.hasNext() )
				{
					String key = (String)keys.next();
				    try
				    {
				    	String strval = metajsonobj.getString(key);
				    	
				        if (strval != null)
				        	cookieinfo.put(key, strval);
				    }
				    catch (Exception e)
				    {
						e.printStackTrace();
				    }
				}
			}
			
			CookieHelper.setCookies(m_Activity, "publisher.example", cookieinfo);
			CookieHelper.setCookies(m_Activity, ".publisher.example", cookieinfo);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
}
