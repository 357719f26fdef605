/*
 * Runs one of two actions on the privacy settings screen, chosen by index. Index 0 updates consent
 * mode and then refreshes the consent status the activity shows. Any other index shows a long
 * toast with the resource id passed to makeText.
 */
package com.valtavo.lib.feature.settings;

import android.widget.Toast;

import com.valtavo.lib.consent.ConsentModeHelper;

public final class ConsentRunnable implements Runnable {
    public final int index;
    public final PrivacySettingsActivity activity;

    public ConsentRunnable(PrivacySettingsActivity privacySettingsActivity, int i) {
        this.index = i;
        this.activity = privacySettingsActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        PrivacySettingsActivity context = this.activity;
        switch (this.index) {
            case 0:
                ConsentModeHelper.updateConsentMode();
                context.refreshConsentStatus();
                return;
            default:
                Toast.makeText(context, 2132018082, Toast.LENGTH_LONG).show();
                return;
        }
    }
}
