package com.valtavo.lib.feature.base;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Holds the attached view and the subscriptions of a presenter; detaching drops the view and
 * disposes the subscriptions.
 */
public abstract class BasePresenter<V extends BaseView> implements Presenter<V> {
    public V view;
    public CompositeDisposable disposables = new CompositeDisposable();

    public boolean isViewAttached() {
        return view != null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attachView(BaseView view) {
        this.view = (V) view;
    }

    @SuppressWarnings("unchecked")
    public void onViewAttached(BaseView view) {
        this.view = (V) view;
    }

    @Override
    public void detachView() {
        view = null;
        disposables.clear();
    }
}
