package com.zalvovan.boongjp;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

public class Utility
{
	public static boolean IsEmpty(String str)
	{
		return str == null || str.isEmpty();
	}
	
	/**
	 * The activity at the top of the running task. With no task, nothing of the game is in front,
	 * so an empty name is returned rather than null.
	 */
	public static ComponentName getCurrentActivity(Context context)
	{
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		
		return tasks.isEmpty() ? new ComponentName("", "") : tasks.get(0).topActivity;
	}
}
