/*
 * App-wide constants; PACKAGE_NAME also names the SharedPreferences file, and LOG gates the debug
 * helpers of the alarm and notification classes.
 */
package com.zalvovan.boongjp;

public class Const {

	public static final String  PACKAGE_NAME = "com.zalvovan.boongjp";
	public static final String  m_Facebook_AppKey = "YOUR_FACEBOOK_APP_ID";
	public static final boolean ZIPI_LIBRARY_EXPORT = true;
	public static final boolean CERT = true;
	public static final boolean LOG = false;
}
