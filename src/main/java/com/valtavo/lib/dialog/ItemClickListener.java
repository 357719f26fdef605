/*
 * Serves two kinds of target from one listener type. With action 0 it forwards a star tap and its
 * position to RateUsDialog. With any other action it treats the target as a QuestionListAdapter
 * and flips one FAQ entry's expanded state.
 */
package com.valtavo.lib.dialog;

import android.view.View;

import com.valtavo.lib.data.pojo.FaqQuestion;
import com.valtavo.lib.feature.faq.QuestionListAdapter;

public final class ItemClickListener implements View.OnClickListener {
    public final int action;
    /**
     * Typed as Object because it holds either a RateUsDialog or a QuestionListAdapter. The action
     * code decides the cast, so a mismatched pair fails with ClassCastException only when clicked.
     */
    public final Object target;
    /**
     * Index into the adapter's questions list, or the star index for the rating dialog, and fixed
     * when the listener is built.
     */
    public final int position;

    public ItemClickListener(Object target, int position, int action) {
        this.action = action;
        this.target = target;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                RateUsDialog.onStarClick((RateUsDialog) this.target, this.position, v);
                break;
            default:
                // toggle the FAQ entry and refresh its row
                QuestionListAdapter adapter = (QuestionListAdapter) this.target;
                FaqQuestion question = adapter.questions.get(this.position);
                question.setExpanded(!question.isExpanded());
                // Without this notification the list would keep showing the old expanded or
                // collapsed state.
                adapter.notifyDataSetChanged();
                break;
        }
    }
}
