/*
 * Maps the single User Messaging Platform answer, whether ads may be requested, onto all four
 * Firebase consent types.
 */
package com.valtavo.lib.consent;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.valtavo.lib.App;

import java.util.EnumMap;
import java.util.Map;

/**
 * Passes the current ad consent on to Firebase Analytics (consent mode).
 */
public final class ConsentModeHelper {
    private ConsentModeHelper() {
    }

    public static void updateConsentMode() {
        // One status covers every type: if ads may not be requested, analytics storage, ad
        // storage, ad user data and ad personalization are all DENIED.
        FirebaseAnalytics.ConsentStatus status = GoogleMobileAdsConsentManager.canRequestAds()
                ? FirebaseAnalytics.ConsentStatus.GRANTED
                : FirebaseAnalytics.ConsentStatus.DENIED;
        Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consent = new EnumMap<>(FirebaseAnalytics.ConsentType.class);
        consent.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, status);
        consent.put(FirebaseAnalytics.ConsentType.AD_STORAGE, status);
        consent.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, status);
        consent.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, status);
        // The map replaces the consent for these four types each time this runs.
        FirebaseAnalytics.getInstance(App.instance).setConsent(consent);
    }
}
