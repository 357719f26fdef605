package com.valtavo.lib.util;

import android.content.Context;

public final class ViewUtils {

    private ViewUtils() {
    }

    /** Height of the screen in pixels. */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
