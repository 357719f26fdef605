package com.valtavo.lib.feature.splash;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.google.firebase.firestore.DocumentSnapshot;
import com.valtavo.lib.App;
import com.valtavo.lib.R;
import com.valtavo.lib.dialog.ErrorProDialog;

import io.reactivex.functions.Function;

/**
 * Kind 0: the "contact support" choice of ErrorProDialog (a mail to support). Kind 13: maps the
 * app document read from Firestore to its app id ("" when it has none).
 */
public final class SplashMapper implements Function<Object, Object>, ErrorProDialog.ContactSupportListener {
    public final int kind;

    public SplashMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Object obj) {
        String appId = ((DocumentSnapshot) obj).getString("appId");
        return appId == null ? "" : appId;
    }

    @Override
    public void onContactSupport() {
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + App.instance.getString(R.string.support_email)));
        mail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            App.instance.startActivity(mail);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
