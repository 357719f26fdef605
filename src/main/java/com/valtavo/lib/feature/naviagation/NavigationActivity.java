/*
 * Hosts the main screen. onCreate injects dependencies, wires the drawer, toolbar and TV focus
 * handling, and posts the first screen. Screens swap in one fragment container; drawer screens are
 * pushed on the back stack above the dashboard. Between onStart and onStop the status line follows
 * VpnStatusProvider.statusStream. NavigationPresenter drives code activation, code buying and the
 * paywall through the NavigationView methods. The drawer's lock mode follows the Remove ads and
 * paywall screens, and App.currentActivity points here from onCreate until this instance is
 * destroyed.
 */
package com.valtavo.lib.feature.naviagation;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.valtavo.lib.App;
import com.valtavo.lib.R;
import com.valtavo.lib.SettingPreferences;
import com.valtavo.lib.VpnStatusProvider;
import com.valtavo.lib.consent.GoogleMobileAdsConsentManager;
import com.valtavo.lib.data.pojo.CodeActivationResponse;
import com.valtavo.lib.dialog.CodeActivationDialog;
import com.valtavo.lib.dialog.CodeActivationDialogTV;
import com.valtavo.lib.dialog.CodeBuyGPDialog;
import com.valtavo.lib.dialog.RateUsDialog;
import com.valtavo.lib.feature.banner.BannerActivity;
import com.valtavo.lib.feature.dashboard.DashboardFragment;
import com.valtavo.lib.feature.faq.FaqFragment;
import com.valtavo.lib.feature.paywall.PaywallActivity;
import com.valtavo.lib.feature.removead.RemoveAdFragment;
import com.valtavo.lib.feature.settings.SettingFragment;
import com.valtavo.lib.feature.vpndiagnostics.SpeedTestFragment;
import com.valtavo.lib.feature.vpndiagnostics.VpnDiagnosticsFragment;

import javax.inject.Inject;

import dagger.android.AndroidInjection;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * The main screen: a drawer, a toolbar with the code menu, the VPN status line and the container
 * of the dashboard and the other screens.
 */
public class NavigationActivity extends AppCompatActivity implements NavigationView, View.OnClickListener,
        DashboardFragment.OnFragmentInteractionListener {

    public static boolean staticFlag;

    @Inject
    public NavigationPresenter presenter;
    @Inject
    public SettingPreferences settingPreferences;

    /** Result of the notification permission request. */
    public final PermissionState permissionState = new PermissionState();
    public DrawerLayout drawer;
    /** The view that had the focus before the drawer took it. */
    public View lastFocusedView;
    /** Clicked when a focus change fires the click armed before (TV). */
    public View focusClickTarget;
    /**
     * Set when a focus change arms the click; FocusClickExpiry clears it when the armed click
     * expires.
     */
    public boolean pendingFocusClick;
    /** Set by the rewarded ad when its reward was earned. */
    public boolean rewardEarned;
    /**
     * Also a TV focus target: focus arriving here is where the armed click fires (focus listener
     * kind 1).
     */
    public TextView statusText;
    /** The last VPN state shown. */
    public VpnStatusProvider.State connectedStatus = VpnStatusProvider.State.DISCONNECTED;
    /**
     * showCodeActivation creates only one of the two dialogs, chosen by App.isTelevision;
     * showActivationResult hands a reply to whichever one is showing.
     */
    public CodeActivationDialog codeActivationDialog;
    public CodeActivationDialogTV codeActivationDialogTv;

    private View drawerMenu;
    private TextView proCountText;
    private ProgressBar loading;
    private Fragment removeAdFragment;
    private ActivityResultLauncher<String> permissionLauncher;
    private Disposable statusDisposable;

    /**
     * A holder for the notification permission outcome; setDenied records whether the request was
     * refused.
     */
    public static final class PermissionState {
        public boolean denied;

        public void setDenied(boolean denied) {
            this.denied = denied;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection comes before super.onCreate, so presenter and preferences already exist when
        // fragments restored by super.onCreate reach the activity.
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);
        // Shared app-wide reference to this activity; onDestroy clears it only while it still
        // points here.
        App.currentActivity = this;

        drawer = findViewById(R.id.drawer_layout);
        drawerMenu = findViewById(R.id.drawer_menu);
        statusText = findViewById(R.id.status_text);
        proCountText = findViewById(R.id.pro_count_text);
        loading = findViewById(R.id.navigation_loading);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.menu_navigation);
        // Toolbar menu item clicks go to NavigationActivityCallbacks kind 0.
        toolbar.setOnMenuItemClickListener(new NavigationActivityCallbacks(this, 0));
        findViewById(R.id.menu_button).setOnClickListener(v -> drawer.open());
        findViewById(R.id.back_button).setOnClickListener(new NavigationClickListener(this, 1));

        findViewById(R.id.menu_close).setOnClickListener(new NavigationClickListener(this, 0));
        proCountText.setOnClickListener(new NavigationClickListener(this, 4));
        // The seven screen items share listener kind 6; their ids match the branches of onClick.
        findViewById(R.id.menu_dashboard).setOnClickListener(new NavigationClickListener(this, 6));
        findViewById(R.id.menu_settings).setOnClickListener(new NavigationClickListener(this, 6));
        findViewById(R.id.menu_remove_ad).setOnClickListener(new NavigationClickListener(this, 6));
        findViewById(R.id.menu_diagnostics).setOnClickListener(new NavigationClickListener(this, 6));
        findViewById(R.id.menu_speed_test).setOnClickListener(new NavigationClickListener(this, 6));
        findViewById(R.id.menu_faq).setOnClickListener(new NavigationClickListener(this, 6));
        findViewById(R.id.menu_pro_servers).setOnClickListener(new NavigationClickListener(this, 6));
        findViewById(R.id.menu_buy_code).setOnClickListener(new NavigationClickListener(this, 2));
        findViewById(R.id.menu_get_pro).setOnClickListener(new NavigationClickListener(this, 3));
        findViewById(R.id.menu_rate_us).setOnClickListener(new NavigationClickListener(this, 5));

        // TV: focus on the left edge opens the drawer; focus on the first drawer item arms a
        // click that fires when the focus then moves back to the status line.
        findViewById(R.id.drawer_edge).setOnFocusChangeListener(new NavigationFocusListener(this, 2));
        // The dashboard item is both the view whose focus arms the click and the view clicked when
        // it fires.
        focusClickTarget = findViewById(R.id.menu_dashboard);
        focusClickTarget.setOnFocusChangeListener(new NavigationFocusListener(this, 0));
        statusText.setOnFocusChangeListener(new NavigationFocusListener(this, 1));
        // Remembers the view that held focus just before focus entered the drawer from outside.
        // Example: status line to dashboard item sets lastFocusedView to the status line, but
        // dashboard item to settings item leaves it unchanged because both are inside the drawer.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalFocusChangeListener((oldFocus, newFocus) -> {
            if (oldFocus != null && newFocus != null && !isInDrawer(oldFocus) && isInDrawer(newFocus)) {
                lastFocusedView = oldFocus;
            }
        });

        // registerForActivityResult has to run before the activity starts, so the launcher is made
        // here and only launched later from onPushAlwaysChanged; results go to
        // NavigationActivityCallbacks kind 0.
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new NavigationActivityCallbacks(this, 0));

        // Remove ads locks the drawer: leaving it in any way lets the drawer open by swipe again
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            // Runs after every back stack change and looks at the fragment now in the container,
            // so any path that leaves Remove ads unlocks the drawer.
            if (!(getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof RemoveAdFragment)) {
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }
        });
        // The presenter is attached before the consent flow and the posted first screen, and
        // detached in onDestroy.
        presenter.attachView(this);
        GoogleMobileAdsConsentManager.gatherConsent(this, new NavigationActivityCallbacks(this, 0));
        // the app-open ad first, then (on a fresh start) the dashboard
        new Handler(Looper.getMainLooper()).post(new NavigationRunnable(1, this, savedInstanceState));
    }

    /** The English setting (key_eng) gives the activity the English locale. */
    @Override
    protected void attachBaseContext(android.content.Context newBase) {
        // The flag is read straight from the base context's preference file because
        // attachBaseContext runs before onCreate, so the injected SettingPreferences does not
        // exist yet; it defaults to false.
        boolean english = newBase.getSharedPreferences("preference_setting", Context.MODE_PRIVATE).getBoolean("key_eng", false);
        super.attachBaseContext(english ? com.valtavo.lib.util.LocaleHelper.setEnglishLocale(newBase) : newBase);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Subscribed in onStart and disposed in onStop, so the status line only updates while the
        // activity is visible. States are observed on the main thread because they touch views.
        statusDisposable = VpnStatusProvider.statusStream
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showVpnState);
    }

    @Override
    protected void onStop() {
        if (statusDisposable != null) {
            statusDisposable.dispose();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        presenter.detachView();
        // Guards against a newer instance, such as a recreated activity whose onCreate ran before
        // this onDestroy, losing its reference.
        if (App.currentActivity == this) {
            App.currentActivity = null;
        }
        super.onDestroy();
    }

    private boolean isInDrawer(View view) {
        // Walks up the parent chain until it meets drawerMenu or a parent that is not a View (the
        // view root), so any descendant of the drawer menu counts as inside.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == drawerMenu) {
                return true;
            }
        }
        return false;
    }

    private void showVpnState(VpnStatusProvider.State state) {
        // Only CONNECTED and CONNECTING get their own text; every other state shows the
        // disconnected text.
        switch (state) {
            case CONNECTED:
                statusText.setText(R.string.vpn_status_connected);
                break;
            case CONNECTING:
                statusText.setText(R.string.vpn_status_connecting);
                break;
            default:
                statusText.setText(R.string.vpn_status_disconnected);
                break;
        }
        applyStatus(state);
    }

    /** Colours the status line for the VPN state and keeps the state. */
    public void applyStatus(VpnStatusProvider.State state) {
        connectedStatus = state;
        // The colour mapping matches the text: connected, connecting, and everything else as
        // disconnected.
        int color = state == VpnStatusProvider.State.CONNECTED ? R.color.status_connected
                : state == VpnStatusProvider.State.CONNECTING ? R.color.status_connecting : R.color.status_disconnected;
        statusText.setTextColor(ContextCompat.getColor(this, color));
    }

    /** Starts the Mobile Ads SDK, which then loads the ads. */
    public void initializeAds() {
        App.initMobileAds(this);
    }

    public void replaceFragment(Fragment fragment) {
        // No back stack entry, so Back cannot return to the replaced screen; commit runs
        // asynchronously.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    /** A screen from the drawer, above the dashboard: Back (system or toolbar) returns to it. */
    private void showScreen(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(null).commit();
    }

    public void showInitialScreen() {
        replaceFragment(new DashboardFragment());
    }

    /** The "rate us" drawer item. */
    public void performAction() {
        drawer.close();
        new RateUsDialog(this, settingPreferences).show();
    }

    /** The drawer items that open a screen; one screen shows at a time, so the back stack is emptied first. */
    @Override
    public void onClick(View view) {
        // Pops every entry inclusive for any item, the pro servers activity included, so the
        // chosen screen sits directly on the base screen.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        int id = view.getId();
        if (id == R.id.menu_dashboard) {
            showInitialScreen();
        } else if (id == R.id.menu_settings) {
            showScreen(new SettingFragment());
        } else if (id == R.id.menu_diagnostics) {
            showScreen(new VpnDiagnosticsFragment());
        } else if (id == R.id.menu_speed_test) {
            showScreen(new SpeedTestFragment());
        } else if (id == R.id.menu_faq) {
            showScreen(new FaqFragment());
        } else if (id == R.id.menu_pro_servers) {
            startActivity(new Intent(this, BannerActivity.class));
        } else if (id == R.id.menu_remove_ad) {
            // Kept in a field under the tag "remove_ad" and the back stack name "Remove_Ad", which
            // nullifyFrag uses to close it.
            removeAdFragment = new RemoveAdFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, removeAdFragment, "remove_ad")
                    .addToBackStack("Remove_Ad")
                    .commit();
        }
        // The drawer closes after any click, including ids that match no branch.
        drawer.close();
    }

    /** A paywall screen is shown in the container: the drawer stays closed meanwhile. */
    public void onPaywallShown() {
        // Stays locked until closePaywall or the back stack listener unlocks it.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void closePaywall() {
        // popBackStack is asynchronous, while the unlock on the next line takes effect at once.
        getSupportFragmentManager().popBackStack();
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /** Settings: notifications always on. They need the notification permission (API 33+). */
    public void onPushAlwaysChanged(boolean enabled) {
        // Below API 33 nothing is requested, and turning the setting off never revokes anything.
        if (enabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
        }
    }

    /** Settings: the server row was tapped; the settings screen loads the servers itself. */
    public void onServerSelectionRequested() {
    }

    /** Settings: another screen opens or the theme changes. */
    public void beforeScreenChange() {
        drawer.close();
    }

    @Override
    public void onFragmentInteraction() {
    }

    @Override
    public void nullifyFrag(String tag) {
        // Any other tag is ignored.
        if ("remove_ad".equals(tag)) {
            removeAdFragment = null;
            // Close leaves Remove ads for the screen under it
            getSupportFragmentManager().popBackStack("Remove_Ad", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            // Unlocks here directly, as well as through the back stack listener once the pop
            // completes.
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    // NavigationView

    @Override
    public void setLoading(boolean isLoading) {
        // GONE rather than INVISIBLE, so the hidden bar takes no space in the layout.
        loading.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showActivationResult(CodeActivationResponse response) {
        // The TV dialog is checked first. If neither dialog is showing, for example because it was
        // dismissed before the reply, the result goes to a fresh NavigationActivityCallbacks kind
        // 1.
        if (codeActivationDialogTv != null && codeActivationDialogTv.isShowing()) {
            codeActivationDialogTv.onActivated(response);
        } else if (codeActivationDialog != null && codeActivationDialog.isShowing()) {
            codeActivationDialog.onActivated(response);
        } else {
            new NavigationActivityCallbacks(this, 1).codeActivated(response);
        }
    }

    @Override
    public void showActivationError(Throwable error) {
        // String.valueOf turns a null message into the text "null" instead of failing.
        Toast.makeText(this, getString(R.string.code_activation_error, String.valueOf(error.getMessage())), Toast.LENGTH_LONG).show();
    }

    @Override
    public void showRetrying() {
        Toast.makeText(this, R.string.code_activation_retrying, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showCount(Integer count) {
        proCountText.setText(getString(R.string.pro_servers_count, count));
    }

    @Override
    public void showCodeActivation() {
        // One callbacks object fills both listener arguments: kind 0 with dismiss kind 0 on TV,
        // kind 1 with dismiss kind 1 otherwise.
        if (App.isTelevision()) {
            NavigationActivityCallbacks callbacks = new NavigationActivityCallbacks(this, 0);
            codeActivationDialogTv = new CodeActivationDialogTV(this, callbacks, callbacks);
            codeActivationDialogTv.setOnDismissListener(new NavigationDismissListener(this, 0));
            codeActivationDialogTv.show();
        } else {
            NavigationActivityCallbacks callbacks = new NavigationActivityCallbacks(this, 1);
            codeActivationDialog = new CodeActivationDialog(this, callbacks, callbacks);
            codeActivationDialog.setOnDismissListener(new NavigationDismissListener(this, 1));
            codeActivationDialog.show();
        }
    }

    @Override
    public void showCodeBuy() {
        new CodeBuyGPDialog(this, new NavigationActivityCallbacks(this, 7)).show();
    }

    @Override
    public void showPaywall() {
        // The paywall opens as its own activity, so the fragment back stack and drawer lock stay
        // as they are.
        startActivity(new Intent(this, PaywallActivity.class));
    }
}
