/*
 * Shows the ad consent status read from the User Messaging Platform, and routes the back,
 * update-consent and privacy-options buttons to PrivacySettingsClickListener, which tells them
 * apart by kind 0, 1 and 2.
 */
package com.valtavo.lib.feature.settings;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;
import com.valtavo.lib.R;

/**
 * Shows the ad consent status and lets the user update the consent or open the privacy options.
 */
public class PrivacySettingsActivity extends AppCompatActivity {
    private TextView statusText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_settings);
        statusText = findViewById(R.id.privacyConsentStatus);
        findViewById(R.id.privacyBack).setOnClickListener(new PrivacySettingsClickListener(this, 0));
        findViewById(R.id.privacyUpdateConsent).setOnClickListener(new PrivacySettingsClickListener(this, 1));
        findViewById(R.id.privacyOptions).setOnClickListener(new PrivacySettingsClickListener(this, 2));
        // Runs last, after statusText is bound, because refreshConsentStatus writes to it; being
        // public, it can be run again later to show a changed status.
        refreshConsentStatus();
    }

    /** Shows the current consent status. */
    public void refreshConsentStatus() {
        int status = UserMessagingPlatform.getConsentInformation(this).getConsentStatus();
        int text;
        if (status == ConsentInformation.ConsentStatus.OBTAINED) {
            text = R.string.privacy_status_obtained;
        } else if (status == ConsentInformation.ConsentStatus.REQUIRED) {
            text = R.string.privacy_status_required;
        } else if (status == ConsentInformation.ConsentStatus.NOT_REQUIRED) {
            text = R.string.privacy_status_not_required;
        } else {
            text = R.string.privacy_status_unknown;
        }
        statusText.setText(text);
    }
}
