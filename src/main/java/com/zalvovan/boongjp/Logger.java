/*
 * Logs long debug messages in 4000-character pieces, recursing on the rest: 9000 characters become
 * 4000, 4000, 1000.
 */
package com.zalvovan.boongjp;

import android.util.Log;

public class Logger {

    static String TAG = "";
    static int MAX_LENGTH = 4000;

    static void d(String msg)
    {
        if(msg.length() > MAX_LENGTH) {
            Log.d(TAG, msg.substring(0, MAX_LENGTH));
            d(msg.substring(MAX_LENGTH));
        } else {
            Log.d(TAG, msg);
        }

    }
}
