/*
 * Backs a ListView with the given question list, using each position as the row id. A row shows
 * the question text plus an answer line whose visibility follows the question's expanded flag.
 * Each row's click goes to an ItemClickListener of kind 1 that carries this adapter and the row
 * position.
 */
package com.valtavo.lib.feature.faq;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valtavo.lib.R;
import com.valtavo.lib.data.pojo.FaqQuestion;
import com.valtavo.lib.dialog.ItemClickListener;

import java.util.List;

/**
 * FAQ rows: the question, and its answer while the row is expanded. A tap on a row toggles it
 * (ItemClickListener kind 1).
 */
public class QuestionListAdapter extends BaseAdapter {
    public final List<FaqQuestion> questions;

    public QuestionListAdapter(List<FaqQuestion> questions) {
        this.questions = questions;
    }

    @Override
    public int getCount() {
        return questions.size();
    }

    @Override
    public Object getItem(int position) {
        return questions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. Text, answer visibility and click listener are all
        // set again below, so a reused row never keeps another question's state.
        View row = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_question, parent, false);
        FaqQuestion question = questions.get(position);
        ((TextView) row.findViewById(R.id.question_text)).setText(question.getQuestion());
        TextView answer = row.findViewById(R.id.answer_text);
        answer.setText(question.getAnswer());
        answer.setVisibility(question.isExpanded() ? View.VISIBLE : View.GONE);
        // A new listener is made on every bind so the click carries the current position, not the
        // one the recycled row showed before.
        row.setOnClickListener(new ItemClickListener(this, position, 1));
        return row;
    }
}
