/*
 * Logs each reported screen action as a Firebase Analytics event of that name, using the injected
 * context.
 */
package com.valtavo.lib.feature.removead;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.valtavo.lib.feature.base.BasePresenter;

import javax.inject.Inject;

/** Sends the screen's user actions to analytics. */
public class RemoveAdPresenterImpl extends BasePresenter<RemoveAdView> implements RemoveAdPresenter {
    private final Context context;

    @Inject
    public RemoveAdPresenterImpl(Context context) {
        this.context = context;
    }

    @Override
    public void feedBack(String event) {
        // With null parameters the event is logged by its name alone.
        FirebaseAnalytics.getInstance(context).logEvent(event, null);
    }
}
