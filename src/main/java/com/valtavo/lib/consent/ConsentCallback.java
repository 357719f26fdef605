package com.valtavo.lib.consent;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;

/**
 * Consent form callback; the tree creates only kind 1, which runs the runnable on dismissal.
 */
public final class ConsentCallback implements ConsentForm.OnConsentFormDismissedListener {
    public final Runnable runnable;
    public final int kind;

    public ConsentCallback(Runnable runnable, int kind) {
        this.runnable = runnable;
        this.kind = kind;
    }

    @Override
    public void onConsentFormDismissed(FormError formError) {
        runnable.run();
    }
}
