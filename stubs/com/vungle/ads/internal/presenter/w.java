// Stand-in for the Vungle Ads SDK (internal presenter class, minified name): the dialog-dismiss
// relay that SettingDismissListener's library branch calls. No Vungle ad runs here, so there is
// nothing to relay to.
package com.vungle.ads.internal.presenter;

import android.content.DialogInterface;

public final class w {
    private w() {
    }

    public static void a(w presenter, DialogInterface dialogInterface) {
    }
}
