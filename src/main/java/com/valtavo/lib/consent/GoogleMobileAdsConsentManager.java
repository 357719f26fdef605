package com.valtavo.lib.consent;

import android.app.Activity;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.valtavo.lib.App;

/**
 * Gathers the user's ad consent through the User Messaging Platform and answers whether ads may be
 * requested.
 */
public final class GoogleMobileAdsConsentManager {

    public interface OnConsentGatheringFinishedListener {
        void onConsentGatheringFinished();
    }

    private GoogleMobileAdsConsentManager() {
    }

    private static ConsentInformation consentInformation() {
        return UserMessagingPlatform.getConsentInformation(App.instance);
    }

    public static boolean canRequestAds() {
        return consentInformation().canRequestAds();
    }

    public static boolean isPrivacyOptionsRequired() {
        return consentInformation().getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    /**
     * Updates the consent information and shows the consent form if one is required. The listener
     * is told when this is over, whether or not it failed.
     */
    public static void gatherConsent(Activity activity, OnConsentGatheringFinishedListener listener) {
        consentInformation().requestConsentInfoUpdate(activity, new ConsentRequestParameters.Builder().build(),
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity,
                        formError -> listener.onConsentGatheringFinished()),
                formError -> listener.onConsentGatheringFinished());
    }

    /**
     * Updates the consent information and shows the consent form if one is required; runs
     * onUpdated when that worked and onError when the update or the form failed.
     */
    public static void updateConsent(Activity activity, Runnable onUpdated, Runnable onError) {
        consentInformation().requestConsentInfoUpdate(activity, new ConsentRequestParameters.Builder().build(),
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, formError -> {
                    if (formError == null) {
                        onUpdated.run();
                    } else {
                        onError.run();
                    }
                }),
                formError -> onError.run());
    }
}
