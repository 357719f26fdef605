/*
 * Handles clicks on the privacy settings screen, with index choosing the action. Index 0 closes
 * the activity. Index 1 asks GoogleMobileAdsConsentManager to update consent, passing
 * ConsentRunnable 0 and 1 as its two callbacks. Any other index opens the privacy options form
 * when one is required. The form's outcome flows into a ConsentRunnable with index 0, which
 * refreshes the shown status.
 */
package com.valtavo.lib.feature.settings;

import android.view.View;

import com.google.android.ump.UserMessagingPlatform;
import com.valtavo.lib.consent.ConsentCallback;
import com.valtavo.lib.consent.GoogleMobileAdsConsentManager;

public final class PrivacySettingsClickListener implements View.OnClickListener {
    public final int index;
    public final PrivacySettingsActivity activity;

    public PrivacySettingsClickListener(PrivacySettingsActivity privacySettingsActivity, int i) {
        this.index = i;
        this.activity = privacySettingsActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        PrivacySettingsActivity context = this.activity;
        switch (this.index) {
            case 0:
                context.finish();
                return;
            case 1:
                GoogleMobileAdsConsentManager.updateConsent(context, new ConsentRunnable(context, 0), new ConsentRunnable(context, 1));
                return;
            default:
                ConsentRunnable runnable = new ConsentRunnable(context, 0);
                // When no options form is required, the status refresh runs at once instead of
                // waiting for the form callback.
                if (!GoogleMobileAdsConsentManager.isPrivacyOptionsRequired()) {
                    runnable.run();
                    return;
                }
                ConsentCallback callback = new ConsentCallback(runnable, 1);
                UserMessagingPlatform.showPrivacyOptionsForm(context, callback);
                return;
        }
    }
}
