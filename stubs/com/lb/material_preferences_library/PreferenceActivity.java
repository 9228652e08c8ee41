package com.lb.material_preferences_library;

import android.os.Bundle;

/**
 * Stand-in for material-preferences-library's preference activity: a platform PreferenceActivity
 * showing the preferences xml that getPreferencesXmlId() names.
 */
public abstract class PreferenceActivity extends android.preference.PreferenceActivity {

    protected abstract int getPreferencesXmlId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(getPreferencesXmlId());
    }
}
