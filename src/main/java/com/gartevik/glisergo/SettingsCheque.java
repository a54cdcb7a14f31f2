/*
 * Shows a header list of preference screens loaded from pref_headers. Each screen is one of the
 * nested fragments, which loads its own XML and binds some preferences to the shared
 * SummaryChangeListener so their summaries show current values. isValidFragment limits which
 * fragment classes the headers may open. onIsMultiPane puts headers and content side by side only
 * on extra-large screens. In each fragment, the Up item starts SettingsCheque again.
 */
package com.gartevik.glisergo;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import java.util.List;

public class SettingsCheque extends BasePreferenceActivity {

    /**
     * A single instance is shared by every bound preference, as the listener keeps no
     * per-preference state.
     */
    public static final SummaryChangeListener summaryChangeListener = new SummaryChangeListener();

    /**
     * Registers the listener, then calls it once with the stored value so the summary is correct
     * before any change. The value is read with getString, defaulting to "", so only string-valued
     * preferences may be bound.
     */
    public static void bindPreferenceSummaryToValue(Preference preference) {
        // Set the listener to watch for value changes.
        preference.setOnPreferenceChangeListener(summaryChangeListener);

        summaryChangeListener.onPreferenceChange(preference,
                PreferenceManager
                .getDefaultSharedPreferences(preference.getContext())
                .getString(preference.getKey(), ""));
    }

    @Override
    public final boolean isValidFragment(String fragmentName) {
        // A header naming any other fragment class is refused, so a new fragment class must be
        // added here.
        return PreferenceFragment.class.getName().equals(fragmentName)
                || GeneralPreferenceFragment.class.getName().equals(fragmentName)
                || DataSyncPreferenceFragment.class.getName().equals(fragmentName)
                || ChequePreferenceFragment.class.getName().equals(fragmentName)
                || NotificationPreferenceFragment.class.getName().equals(fragmentName);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar may be null, for example when the theme has none, so the Up arrow is
        // enabled only when it exists.
        ActionBar actionBar = getDelegate().getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public final void onBuildHeaders(List<Header> target) {
        loadHeadersFromResource(R.xml.pref_headers, target);
    }

    @Override
    public final boolean onIsMultiPane() {
        // multi-pane only on extra-large screens
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * This fragment shows general preferences only.
     */
    public static class GeneralPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Summaries are bound after the XML is added, because findPreference finds only
            // preferences already loaded.
            addPreferencesFromResource(R.xml.pref_general);
            // Without this, onOptionsItemSelected would not receive the Up item.
            setHasOptionsMenu(true);

            bindPreferenceSummaryToValue(findPreference("example_text"));
            bindPreferenceSummaryToValue(findPreference("example_list"));
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            final int id = item.getItemId();
            // Up starts a new SettingsCheque activity instead of returning within the current one.
            if (id == android.R.id.home) {
                startActivity(new Intent(getActivity(), SettingsCheque.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * This fragment shows notification preferences only.
     */
    public static class NotificationPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_notification);
            setHasOptionsMenu(true);

            bindPreferenceSummaryToValue(findPreference("notifications_new_message_ringtone"));
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            final int id = item.getItemId();
            if (id == android.R.id.home) {
                startActivity(new Intent(getActivity(), SettingsCheque.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * This fragment shows data and sync preferences only.
     */
    public static class DataSyncPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_data_sync);
            setHasOptionsMenu(true);

            bindPreferenceSummaryToValue(findPreference("sync_frequency"));
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            final int id = item.getItemId();
            if (id == android.R.id.home) {
                startActivity(new Intent(getActivity(), SettingsCheque.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * This fragment shows the cheque preferences only.
     */
    public static class ChequePreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.popup_cheque);
            setHasOptionsMenu(true);

            // The key "example_text" is also bound in GeneralPreferenceFragment, so both screens
            // read and write the same stored value.
            bindPreferenceSummaryToValue(findPreference("example_text"));
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            final int id = item.getItemId();
            if (id == android.R.id.home) {
                startActivity(new Intent(getActivity(), SettingsCheque.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }

}
