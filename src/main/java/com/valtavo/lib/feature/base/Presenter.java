package com.valtavo.lib.feature.base;

/** A screen presenter: attached to its view while the view is shown. */
public interface Presenter<V extends BaseView> {
    void attachView(BaseView view);

    void detachView();
}
