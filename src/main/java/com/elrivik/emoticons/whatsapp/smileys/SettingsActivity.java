/*
 * Shows the preferences defined in R.xml.preferences and keeps two of them in step with stored
 * values while the screen is in front. When the other-apps shortcut box changes, the app-selection
 * entry is enabled to match it, and when the default share app changes, that entry shows the
 * chosen app's name as its summary. The listener is registered in onResume and removed in onPause.
 * OverlayService reads the shortcut and app-selection keys declared here.
 */
package com.elrivik.emoticons.whatsapp.smileys;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class SettingsActivity extends PreferenceActivity {
    public static final String KEY_PREF_WHATSAPP_SHORTCUT = "pref_whatsapp_shortcut_icon";
    public static final String KEY_PREF_SHOW_SHORTCUT_ICON = "pref_key_show_shortcut_icon";
    public static final String KEY_PREF_APPS_SELECTED = "pref_key_selected_apps";
    public static final String KEY_PREF_DEFAULT_APP = "pref_key_default_app";

    private SharedPreferences.OnSharedPreferenceChangeListener listener;
    private ShareAppListPreference shareAppListPref;

    @Override
    public Intent getParentActivityIntent() {
        // Up navigation returns to the sticker grid, whose menu opens this screen.
        return new Intent(this, MainActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setTitle(getString(R.string.settings_activity_label));
        addPreferencesFromResource(R.xml.preferences);

        // With readAgain false, the XML defaults are applied only if this has not been done
        // before, so values the user has already set stay as they are.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

        listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // Only these two keys change how other entries are shown; any other key is
                // ignored.
                if (key.equals(KEY_PREF_SHOW_SHORTCUT_ICON)) {
                    CheckBoxPreference checkBoxPreference = (CheckBoxPreference) findPreference(key);
                    Preference selectApps = findPreference(KEY_PREF_APPS_SELECTED);
                    selectApps.setEnabled(checkBoxPreference.isChecked());
                } else if (key.equals(KEY_PREF_DEFAULT_APP)) {
                    // getEntry maps the stored package name to its app label through the entries
                    // that ShareAppListPreference built.
                    String entry = shareAppListPref.getEntry().toString();
                    shareAppListPref.setSummary(entry);
                }
            }
        };

        shareAppListPref = (ShareAppListPreference) findPreference(KEY_PREF_DEFAULT_APP);
        // The summary is set only when the stored value is an installed app; otherwise getEntry has
        // nothing to show.
        if (shareAppListPref.getEntry() != null) {
            String entry = shareAppListPref.getEntry().toString();
            shareAppListPref.setSummary(entry);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering in onResume and unregistering in onPause keeps the listener active only
        // while this screen is in the foreground.
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(listener);
    }
}
