/*
 * A Consumer used as the onNext target of presenter RxJava chains, with kind choosing the action.
 * Kinds 0 and 1 both pass an Integer count to the view's showCount, but only while a view is
 * attached. Any other kind tells the presenter its ad settings were updated and ignores the
 * emitted value.
 */
package com.valtavo.lib.feature.naviagation;

import io.reactivex.functions.Consumer;

public final class NavigationPresenterConsumer implements Consumer {
    public final int kind;
    public final NavigationPresenterImpl presenter;

    public NavigationPresenterConsumer(NavigationPresenterImpl navigationPresenterImpl, int i) {
        this.kind = i;
        this.presenter = navigationPresenterImpl;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0:
                // The emitted value must be an Integer, or the cast throws. The chain in
                // NavigationCallback lets only non-zero counts reach this point.
                Integer num = (Integer) obj;
                NavigationPresenterImpl navigationPresenterImpl = this.presenter;
                // A count that arrives after the view detaches is dropped rather than shown.
                if (navigationPresenterImpl.isViewAttached()) {
                    navigationPresenterImpl.view.showCount(num);
                    return;
                }
                return;
            case 1:
                Integer num2 = (Integer) obj;
                NavigationPresenterImpl navigationPresenterImpl2 = this.presenter;
                if (navigationPresenterImpl2.isViewAttached()) {
                    navigationPresenterImpl2.view.showCount(num2);
                    return;
                }
                return;
            default:
                // The emitted item is not read; its arrival is only the signal.
                this.presenter.onAdSettingsUpdated();
                return;
        }
    }
}
