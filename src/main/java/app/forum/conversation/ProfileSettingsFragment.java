/*
 * Preference screen for one forum module, loaded from forum_settings. The module id is read from
 * the arguments; if arguments exist without it, the activity is finished. The signature preference
 * is then given a key with the id appended, so each module keeps its own signature. The theme is
 * reapplied on resume and on configuration change.
 */
package app.forum.conversation;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.appyet.context.ApplicationContext;
import com.world.social.media.R;

import app.core.helper.ThemeUtils;
import app.core.util.ErrorLogger;

public class ProfileSettingsFragment extends PreferenceFragment {
    
    public ApplicationContext appContext;
    public long moduleId;
    public EditTextPreference signaturePref;
    
    @Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference)
	{
	    return super.onPreferenceTreeClick(preferenceScreen, preference);
	}
	
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	ThemeUtils.applyTheme(getActivity());
	}
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    // Set before super.onCreate, so the context is ready before the preferences are inflated.
	    appContext = (ApplicationContext) getActivity().getApplicationContext();
	    try {
	        Bundle args = getArguments();
	        if (args != null) {
	            if (args.containsKey("ARG_MODULE_ID")) {
	                moduleId = args.getLong("ARG_MODULE_ID");
	            }
	            else
	            {
	                getActivity().finish();
	            }
	        }
	    } catch (Exception ex) {
	        ErrorLogger.log(ex);
	    }
	    
	    super.onCreate(savedInstanceState);
	    addPreferencesFromResource(R.xml.forum_settings);
	    
	    // the signature is stored per forum module
	    signaturePref = (EditTextPreference) findPreference("FORUM_SETTINGS_SIGNATURE");
	    // For module 42 the key becomes FORUM_SETTINGS_SIGNATURE_42.
	    signaturePref.setKey("FORUM_SETTINGS_SIGNATURE_" + moduleId);
	    // Re-reads the text under the new key, since the preference was filled under the XML key;
	    // null when nothing is stored yet.
	    signaturePref.setText(signaturePref.getSharedPreferences().getString(signaturePref.getKey(), null));
    }
	
     @Override
     public void onResume() {
    	 ThemeUtils.applyTheme(getActivity());
 		 super.onResume();
 		 setMenuVisibility(true);
 	 }
}
