package com.lb.material_preferences_library;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Stand-in for material-preferences-library's preference activity: a platform PreferenceActivity
 * showing the preferences xml that a() names.
 */
public abstract class b extends PreferenceActivity {

    protected abstract int a();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(a());
    }
}
