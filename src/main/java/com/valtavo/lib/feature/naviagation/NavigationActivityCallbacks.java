/*
 * Routes the callbacks of the code-activation dialogs, the toolbar menu, an activity-result
 * launcher and the ad-consent manager into one NavigationActivity. Most callbacks forward to the
 * activity's presenter or call activity methods directly. The kind value matters only in
 * codeActivated, where it picks which NavigationDismissListener the success dialog gets. No state
 * is kept beyond the activity reference and kind, so one instance can serve several of these roles
 * at once.
 */
package com.valtavo.lib.feature.naviagation;

import android.view.MenuItem;

import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.widget.Toolbar;

import com.valtavo.lib.App;
import com.valtavo.lib.R;
import com.valtavo.lib.consent.GoogleMobileAdsConsentManager;
import com.valtavo.lib.data.pojo.CodeActivationResponse;
import com.valtavo.lib.dialog.CodeActivatedStatusDialog;
import com.valtavo.lib.dialog.CodeActivationDialog;
import com.valtavo.lib.dialog.CodeActivationDialogTV;
import com.valtavo.lib.dialog.CodeBuyGPDialog;

public final class NavigationActivityCallbacks implements CodeActivationDialogTV.CodeActivationListener, CodeActivationDialogTV.CodeActivatedListener, CodeActivationDialog.CodeActivationListener, CodeActivationDialog.CodeActivatedListener, Toolbar.OnMenuItemClickListener, ActivityResultCallback, GoogleMobileAdsConsentManager.OnConsentGatheringFinishedListener, CodeBuyGPDialog.CodeBuyListener {
    public final NavigationActivity activity;
    /**
     * codeActivated reads this: 1 gives the status dialog a dismiss listener of kind 3, any other
     * value gives kind 2. In the file's NavigationDismissListener, kinds 2 and 3 both restart at
     * SplashActivity.
     */
    public final int kind;

    public NavigationActivityCallbacks(NavigationActivity navigationActivity, int i) {
        this.kind = i;
        this.activity = navigationActivity;
    }

    @Override
    public void openCodeActivation() {
        // Hands control to the presenter, which decides what to show for code activation.
        this.activity.presenter.openCodeActivation();
    }

    @Override
    public void activateCode(String str) {
        // Both branches make the same presenter call, so the result is the same for every kind.
        switch (this.kind) {
            case 0:
                this.activity.presenter.activateCode(str);
                break;
            default:
                this.activity.presenter.activateCode(str);
                break;
        }
    }

    @Override
    public void onConsentGatheringFinished() {
        boolean z = NavigationActivity.staticFlag;
        String str = App.appName;
        // Ads are set up only once the consent manager reports that ads may be requested;
        // otherwise nothing happens.
        if (GoogleMobileAdsConsentManager.canRequestAds()) {
            NavigationActivity navigationActivity = this.activity;
            // If the captured activity has already been destroyed, App.currentActivity is tried
            // instead. When that is also null or destroyed, the call returns without initializing
            // ads.
            NavigationActivity activity = navigationActivity.isDestroyed() ? App.currentActivity : navigationActivity;
            if (activity == null || activity.isDestroyed()) {
                return;
            }
            activity.initializeAds();
        }
    }

    @Override
    public void codeActivated(CodeActivationResponse response) {
        NavigationActivity navigationActivity = this.activity;
        switch (this.kind) {
            case 1:
                boolean z = NavigationActivity.staticFlag;
                CodeActivatedStatusDialog codeActivatedStatusDialog = new CodeActivatedStatusDialog(navigationActivity);
                codeActivatedStatusDialog.setOnDismissListener(new NavigationDismissListener(navigationActivity, 3));
                // The dialog is shown before setData is given the response, so the data is applied
                // to a dialog that is already showing.
                codeActivatedStatusDialog.show();
                codeActivatedStatusDialog.setData(response);
                return;
            default:
                boolean z2 = NavigationActivity.staticFlag;
                CodeActivatedStatusDialog codeActivatedStatusDialog2 = new CodeActivatedStatusDialog(navigationActivity);
                codeActivatedStatusDialog2.setOnDismissListener(new NavigationDismissListener(navigationActivity, 2));
                codeActivatedStatusDialog2.show();
                codeActivatedStatusDialog2.setData(response);
                return;
        }
    }

    @Override
    public void onActivityResult(Object obj) {
        // The result must be a non-null Boolean, or the cast or unboxing throws. true means
        // granted, so denied is stored as its negation; for example, false is stored as denied =
        // true.
        this.activity.permissionState.setDenied(!((Boolean) obj).booleanValue());
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        boolean z = NavigationActivity.staticFlag;
        NavigationActivity navigationActivity = this.activity;
        navigationActivity.getClass();
        // Only the code menu item is handled. Returning false for any other item tells the toolbar
        // the click was not consumed.
        if (menuItem.getItemId() != R.id.menu_code) {
            return false;
        }
        navigationActivity.presenter.onCodeMenuSelected();
        return true;
    }
}
