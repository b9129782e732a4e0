/*
 * Checks that Logger.d splits a long message into pieces of at most 4000 characters, logged in
 * order under Logger.TAG.
 */
package com.zalvovan.boongjp;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest
{
	@Test
	public void longMessagesAreLoggedInPieces()
	{
		StringBuilder message = new StringBuilder();
		// 9000 characters cycling a to z, so a wrong split or order shows up in the joined text.
		for (int i = 0; i < 9000; i++)
			message.append((char) ('a' + i % 26));
		
		Logger.d(message.toString());
		
		List<ShadowLog.LogItem> pieces = ShadowLog.getLogsForTag(Logger.TAG);
		// 9000 splits as 4000 + 4000 + 1000.
		assertEquals(3, pieces.size());
		assertEquals(4000, pieces.get(0).msg.length());
		assertEquals(4000, pieces.get(1).msg.length());
		assertEquals(1000, pieces.get(2).msg.length());
		assertEquals(message.toString(), pieces.get(0).msg + pieces.get(1).msg + pieces.get(2).msg);
	}
}
