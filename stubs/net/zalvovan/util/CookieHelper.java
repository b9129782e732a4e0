/*
 * Stand-in for the publisher's cookie utility: sets each pair as a cookie for the domain through
 * android.webkit.CookieManager, which the web views send with their requests.
 */
package net.zalvovan.util;

import android.content.Context;
import android.webkit.CookieManager;

import java.util.HashMap;
import java.util.Map;

public class CookieHelper
{
	public static void setCookies(Context context, String domain, HashMap<String, String> cookies)
	{
		CookieManager cookieManager = CookieManager.getInstance();
		
		for (Map.Entry<String, String> cookie : cookies.entrySet())
			cookieManager.setCookie(domain, cookie.getKey() + "=" + cookie.getValue());
		
		cookieManager.flush();
	}
}
