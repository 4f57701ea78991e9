/*
 * Colors the support action bar from the application's theme manager. The activity must already
 * have called setSupportActionBar, or there is no bar and nothing happens; any failure, such as a
 * color string that Color.parseColor rejects, is logged and the bar keeps its color.
 */
package app.core.helper;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.appyet.context.ApplicationContext;

import app.core.util.ErrorLogger;

public class ThemeUtils {
	/** Paints the support action bar, if the activity has one, in the theme's ActionBarBgColor. */
	public static void applyTheme(Activity activity) {
		try {
			if (!(activity instanceof AppCompatActivity)) return;
			ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
			if (actionBar == null) return;
			ApplicationContext appContext = (ApplicationContext) activity.getApplicationContext();
			actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(appContext.themeManager.getTheme().ActionBarBgColor)));
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}
}
