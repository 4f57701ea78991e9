/*
 * Logs an exception at error level under the tag "Forum"; a null message is logged as the text
 * "null".
 */
package app.core.util;

import android.util.Log;

public class ErrorLogger {
	public static void log(Throwable ex) {
		Log.e("Forum", String.valueOf(ex.getMessage()), ex);
	}
}
