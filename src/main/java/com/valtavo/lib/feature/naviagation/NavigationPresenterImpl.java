package com.valtavo.lib.feature.naviagation;

import com.valtavo.lib.data.repo.Repository;
import com.valtavo.lib.feature.base.BasePresenter;
import com.valtavo.lib.feature.base.BaseView;
import com.valtavo.lib.util.ProServerCountStep;

import javax.inject.Inject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Presenter of the main screen shell: code activation and the screens behind the drawer.
 */
public class NavigationPresenterImpl extends BasePresenter<NavigationView> implements NavigationPresenter {
    public final Repository repository;
    /** Set while the one retry after a timeout is under way. */
    public boolean retried;

    @Inject
    public NavigationPresenterImpl(Repository repository) {
        this.repository = repository;
    }

    /**
     * Attaches the view and counts the PRO servers of the server list for the drawer
     * (NavigationRxHelper kinds 4 and 6, NavigationPresenterConsumer kind 1).
     */
    @Override
    public void attachView(BaseView view) {
        super.attachView(view);
        disposables.add(repository.fetchFirestoreSettings(false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new NavigationRxHelper(4))
                .map(new ProServerCountStep(21))
                .filter(new NavigationRxHelper(6))
                .subscribe(new NavigationPresenterConsumer(this, 1), new NavigationRxHelper(6)));
    }

    @Override
    public void openCodeActivation() {
        if (isViewAttached()) {
            view.showCodeActivation();
        }
    }

    /** Sends the code; NavigationCallback kind 0 takes the reply, kind 1 the error. */
    @Override
    public void activateCode(String code) {
        if (isViewAttached()) {
            view.setLoading(true);
        }
        disposables.add(repository.activateCode(code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NavigationCallback(0, this, code), new NavigationCallback(1, this, code)));
    }

    @Override
    public void onCodeMenuSelected() {
        if (isViewAttached()) {
            view.showCodeBuy();
        }
    }

    @Override
    public void onAlternateAction() {
        if (isViewAttached()) {
            view.showPaywall();
        }
    }

    /** NavigationPresenterConsumer kinds 2 and up; no stream in the tree delivers them yet. */
    public void onAdSettingsUpdated() {
    }
}
