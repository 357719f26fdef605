/*
 * When billing product details arrive, looks up the first map using the key held in a string
 * resource and stores the value found in App.priceText.
 */
package com.valtavo.lib.feature.splash;

import androidx.appcompat.app.AppCompatActivity;

import com.services.BillingClientHelper;
import com.valtavo.lib.App;

import java.util.LinkedHashMap;

public final class SplashSkuDetailsListener implements BillingClientHelper.SkuDetailsListener {
    public final SplashActivity activity;

    public SplashSkuDetailsListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSkuDetailsLoaded(LinkedHashMap linkedHashMap, LinkedHashMap linkedHashMap2) {
        AppCompatActivity splashActivity = activity;
        // A null first map leaves App.priceText as it was, and a missing key stores null. A
        // non-String value raises a ClassCastException, which is caught and printed. The second
        // map is not read.
        if (linkedHashMap != null) {
            try {
                App.priceText = (String) linkedHashMap.get(splashActivity.getResources().getString(2132017881));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
