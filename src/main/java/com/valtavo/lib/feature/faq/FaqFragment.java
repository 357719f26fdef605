/*
 * Loads the FAQ questions for the device language from the repository on the io scheduler, then
 * fills the inflated ListView with a QuestionListAdapter on the main thread. A failed load shows
 * an error message instead. The subscription sits in a CompositeDisposable that onDestroyView
 * clears, so a reply that arrives after the view is gone does not reach the list.
 */
package com.valtavo.lib.feature.faq;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.valtavo.lib.R;
import com.valtavo.lib.data.pojo.FaqQuestion;
import com.valtavo.lib.data.repo.Repository;
import com.valtavo.lib.feature.base.BaseFragment;

import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The FAQ: the questions for the device language (the repository falls back to English), each row
 * showing its answer on a tap (QuestionListAdapter).
 */
public class FaqFragment extends BaseFragment {
    @Inject
    public Repository repository;
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = (ListView) inflater.inflate(R.layout.fragment_faq, container, false);
        // getLanguage yields only the language code, e.g. "de" for a German-Germany locale,
        // without the region.
        disposables.add(repository.getFaq(Locale.getDefault().getLanguage())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(questions -> list.setAdapter(new QuestionListAdapter((List<FaqQuestion>) questions)),
                        error -> showMessage(requireActivity(), R.string.faq_error)));
        return list;
    }

    @Override
    public void onDestroyView() {
        // The container is cleared rather than disposed, so it stays usable when the fragment
        // creates its view again.
        disposables.clear();
        super.onDestroyView();
    }
}
