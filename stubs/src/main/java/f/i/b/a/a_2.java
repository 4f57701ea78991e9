// Stand-in for a preference fragment base class, written for this project (android.preference.PreferenceFragment does the work).
package f.i.b.a;

import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

public class a_2 extends PreferenceFragment {
	public void u(int preferencesResId) {
		addPreferencesFromResource(preferencesResId);
	}

	public Preference x(String key) {
		return findPreference(key);
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		return c(preferenceScreen, preference);
	}

	public boolean c(PreferenceScreen preferenceScreen, Preference preference) {
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}
}
