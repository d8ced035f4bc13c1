/*
 * Robolectric test that opens SettingsActivity from MainActivity's settings menu item with two
 * share targets installed. It checks that both shortcut checkboxes start checked, and that the
 * app-selection preference is enabled only while the show-shortcut checkbox is checked. It also
 * checks that picking the default app from the dialog stores its package and shows its label as
 * the summary.
 */
package com.elrivik.emoticons.whatsapp.smileys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @After
    public void tearDown() {
        ImageLoader.getInstance().destroy();
    }

    @Test
    public void checkboxTogglesAppSelectionAndTheShareAppIsPickedFromTheList() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.installShareTarget(main, "com.whatsapp", "WhatsApp");
        Device.installShareTarget(main, "org.telegram.messenger", "Telegram");
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        main.onOptionsItemSelected(menu.findItem(R.id.settings));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        CheckBoxPreference whatsApp = (CheckBoxPreference) settings.findPreference(SettingsActivity.KEY_PREF_WHATSAPP_SHORTCUT);
        CheckBoxPreference otherApps = (CheckBoxPreference) settings.findPreference(SettingsActivity.KEY_PREF_SHOW_SHORTCUT_ICON);
        assertTrue(whatsApp.isChecked());
        assertTrue(otherApps.isChecked());
        otherApps.setChecked(false);
        // Unchecking the shortcut-icon box disables the app-selection preference; checking it
        // again enables it.
        assertFalse(settings.findPreference(SettingsActivity.KEY_PREF_APPS_SELECTED).isEnabled());
        otherApps.setChecked(true);
        assertTrue(settings.findPreference(SettingsActivity.KEY_PREF_APPS_SELECTED).isEnabled());

        ListView rows = settings.getListView();
        // Position 3 of the preference list is taken to be the default-app row; reordering the
        // preference screen breaks this click.
        rows.performItemClick(null, 3, 3);
        ListAdapter apps = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
        // The dialog lists both installed targets, each with a label and an icon on its left.
        assertEquals(2, apps.getCount());
        TextView row = (TextView) apps.getView(1, null, null);
        assertEquals("Telegram", row.getText().toString());
        assertNotNull(row.getCompoundDrawables()[0]);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Idles the main looper so that work posted by the pick runs before the preference and
        // summary are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("org.telegram.messenger", PreferenceManager.getDefaultSharedPreferences(settings)
                .getString(SettingsActivity.KEY_PREF_DEFAULT_APP, null));
        assertEquals("Telegram", settings.findPreference(SettingsActivity.KEY_PREF_DEFAULT_APP).getSummary().toString());

        // A default app that has since been uninstalled leaves the summary unset.
        PreferenceManager.getDefaultSharedPreferences(main).edit()
                .putString(SettingsActivity.KEY_PREF_DEFAULT_APP, "com.facebook.orca").commit();
        // A fresh SettingsActivity reads the stored default again; com.facebook.orca is not
        // installed, so no label is found for the summary.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertNull(settings.findPreference(SettingsActivity.KEY_PREF_DEFAULT_APP).getSummary());
    }
}
