/*
 * Stand-in for the anti-cheat SDK, a service that can't be had here. It detects nothing, so the
 * callback given to init is never called. It keeps the activity and the player id; computes a
 * certification value from a token (a SHA-256 digest of the package name and the token, in hex);
 * and reports an APK integrity error to the log under the tag "NmssSa", naming the player.
 */
package nmss.app;

import android.app.Activity;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class NmssSa
{
	private static final String TAG = "NmssSa";
	private static final NmssSa instance = new NmssSa();
	
	public interface DetectCallBack
	{
		void onDetectNotify(int type, String msg);
	}
	
	private Activity activity;
	private String playerId = "";
	
	public static NmssSa getInstObj()
	{
		return instance;
	}
	
	public void init(Activity activity, DetectCallBack callBack)
	{
		this.activity = activity;
	}
	
	public void run(String playerId)
	{
		this.playerId = playerId;
	}
	
	public String getCertValue(String token)
	{
		try
		{
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			byte[] hash = digest.digest((activity.getPackageName() + ":" + token).getBytes(StandardCharsets.UTF_8));
			StringBuilder value = new StringBuilder();
			
			for (byte b : hash)
				value.append(String.format("%02x", b));
			return value.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}
	
	public void sendLogApkIntgError()
	{
		Log.w(TAG, "APK integrity error, player " + playerId);
	}
	
	public void onPause()
	{
		Log.d(TAG, "onPause");
	}
	
	public void onResume()
	{
		Log.d(TAG, "onResume");
	}
}
