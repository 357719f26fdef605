package dramerex;

import android.view.View;

import com.valtavo.lib.feature.banner.BannerActivity;

/** Click listener of the banner screen's buttons (kind 3): hands the click to the activity. */
public final class tu3 implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public tu3(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        ((BannerActivity) target).onClick(v);
    }
}
