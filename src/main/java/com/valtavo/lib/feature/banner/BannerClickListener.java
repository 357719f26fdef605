package com.valtavo.lib.feature.banner;

import android.view.View;

/** Click listener of the banner screen's buttons (kind 3): hands the click to the activity. */
public final class BannerClickListener implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public BannerClickListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        ((BannerActivity) target).onClick(v);
    }
}
