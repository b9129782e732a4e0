/*
 * Mutable app-wide values: SetPlayerID sets PLAYER_ID, and OpenMarket and OpenReview open MARKET.
 */
package com.zalvovan.boongjp;

public class Static
{
	public static String	PLAYER_ID = "";
	public static String	Platform_ID = "";
	
	public static String	MARKET = "market://details?id=com.zalvovan.boongjp";
}
