/*
 * Highlights the plan card whose horizontal centre is closest to the centre of the visible part of
 * the strip, and recomputes this on every scroll change once the fragment reports its UI ready.
 */
package com.valtavo.lib.feature.removead;

import android.view.View;
import android.widget.HorizontalScrollView;

import com.valtavo.lib.R;

/**
 * Scroll listener of the free-version strip on the remove-ads screen: the plan card nearest to the
 * middle of the visible strip is highlighted.
 */
public final class PlanScrollListener implements View.OnScrollChangeListener {
    /**
     * Plan views in strip order; the card at index i is passed to highlightPlan as i + 1.
     */
    private static final int[] PLAN_IDS = {R.id.one_plan, R.id.two_plan, R.id.three_plan};

    private final RemoveAdFragment fragment;
    private final HorizontalScrollView scroll;
    private final View root;

    public PlanScrollListener(RemoveAdFragment fragment, HorizontalScrollView scroll, View root) {
        this.fragment = fragment;
        this.scroll = scroll;
        this.root = root;
    }

    @Override
    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if (!fragment.isUiReady()) {
            return;
        }
        // The middle is in content coordinates, like plan.getLeft(): scrollX 300 and width 600
        // give 600, so a card at left 500 with width 200 has centre 600 and distance 0.
        int middle = scrollX + scroll.getWidth() / 2;
        int nearest = 0;
        int nearestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < PLAN_IDS.length; i++) {
            View plan = root.findViewById(PLAN_IDS[i]);
            // One missing card stops the pass and leaves the current highlight unchanged.
            if (plan == null) {
                return;
            }
            int distance = Math.abs(plan.getLeft() + plan.getWidth() / 2 - middle);
            // The strict comparison keeps the earlier card when two are equally near.
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = i;
            }
        }
        RemoveAdFragment.highlightPlan(root, nearest + 1);
    }
}
