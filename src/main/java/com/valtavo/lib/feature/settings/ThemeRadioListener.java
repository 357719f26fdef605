/*
 * Applies the theme picked in a radio group. Each of the three known button ids sets the app-wide
 * night mode and stores a matching key_theme value: 1 for light, 0 for following the system, and 2
 * for dark. Any other checked id changes nothing, including -1 when the group is cleared.
 */
package com.valtavo.lib.feature.settings;

import android.content.SharedPreferences;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatDelegate;

import com.valtavo.lib.SettingPreferences;
import com.valtavo.lib.feature.naviagation.NavigationActivity;
import com.valtavo.lib.R;

public final class ThemeRadioListener implements RadioGroup.OnCheckedChangeListener {
    public final SettingFragment fragment;
    public final SettingPreferences preferences;

    public ThemeRadioListener(SettingFragment settingFragment, SettingPreferences settingPreferences) {
        this.fragment = settingFragment;
        this.preferences = settingPreferences;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int i) {
        SharedPreferences sharedPreferences = this.preferences.prefs;
        SettingFragment settingFragment = this.fragment;
        if (i == R.id.light) {
            ((NavigationActivity) settingFragment.getActivity()).beforeScreenChange();
            // beforeScreenChange runs before setDefaultNightMode, which can recreate started
            // activities. The host must be a NavigationActivity, or the cast throws.
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            // apply writes asynchronously, unlike the commit used for key_push_always in the
            // presenter.
            sharedPreferences.edit().putInt("key_theme", 1).apply();
        } else if (i == R.id.auto) {
            ((NavigationActivity) settingFragment.getActivity()).beforeScreenChange();
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
            sharedPreferences.edit().putInt("key_theme", 0).apply();
        } else if (i == R.id.dark) {
            ((NavigationActivity) settingFragment.getActivity()).beforeScreenChange();
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            sharedPreferences.edit().putInt("key_theme", 2).apply();
        }
    }
}
