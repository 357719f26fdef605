package com.valtavo.lib.feature.naviagation;

import com.valtavo.lib.data.pojo.CodeActivationResponse;
import com.valtavo.lib.feature.base.BaseView;

/**
 * The main screen shell as its presenter sees it.
 */
public interface NavigationView extends BaseView {
    void setLoading(boolean loading);

    /** The code was accepted: the code dialog closes and the result is shown. */
    void showActivationResult(CodeActivationResponse response);

    void showActivationError(Throwable error);

    /** The first request timed out and is sent once more. */
    void showRetrying();

    /** Shows how many servers are not free. */
    void showCount(Integer count);

    /** Opens the dialog to enter an activation code. */
    void showCodeActivation();

    /** Opens the dialog to buy a code or enter one. */
    void showCodeBuy();

    /** Opens the PRO purchase screen. */
    void showPaywall();
}
