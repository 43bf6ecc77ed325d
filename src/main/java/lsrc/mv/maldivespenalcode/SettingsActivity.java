package lsrc.mv.maldivespenalcode;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The app's settings: whether the member's email is registered for push notifications.
 */
public class SettingsActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The push switch is defined in pref_general; its value is kept in the default shared
        // preferences.
        addPreferencesFromResource(R.xml.pref_general);
    }
}
