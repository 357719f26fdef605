package com.valtavo.lib.feature.removead;

import com.valtavo.lib.feature.base.Presenter;

/** Presenter of the remove-ads (plans) screen. */
public interface RemoveAdPresenter extends Presenter<RemoveAdView> {

    /** Reports a user action on the screen (an analytics event name). */
    void feedBack(String event);
}
