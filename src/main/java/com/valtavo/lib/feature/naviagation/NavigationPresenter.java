package com.valtavo.lib.feature.naviagation;

import com.valtavo.lib.feature.base.Presenter;

/**
 * What the main screen shell asks of its presenter.
 */
public interface NavigationPresenter extends Presenter<NavigationView> {
    void openCodeActivation();

    void activateCode(String code);

    void onCodeMenuSelected();

    void onAlternateAction();
}
