package com.valtavo.lib.data.repo;

import com.valtavo.lib.data.api.ApiMainService;
import com.valtavo.lib.data.api.ApiService;
import com.valtavo.lib.data.pojo.AdSettings;
import com.valtavo.lib.data.pojo.CodeActivationResponse;
import com.valtavo.lib.data.pojo.ReserveUrls;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

/**
 * The app's data access: backend requests (with base-URL failover), the Firestore fallback, the
 * local server and history tables and the stored settings. Implemented by {@link RepositoryImpl}.
 */
public interface Repository {
    /** Config text of a server (Single of String). */
    Single fetchServerConfig(int mode, String server);

    /** Config text of a server, mode 0. */
    Single fetchDefaultServerConfig(String server);

    void clearPreferences();

    void signOutFirebase();

    void setApiService(ApiService apiService);

    void setMainApi(ApiMainService apiMainService);

    /** Marks the user as not activated (blank app id and code, status 0). */
    void resetSettings();

    /** Forces a reload of the current protocol's server list (Flowable of List of Server). */
    Flowable resetLoadTime();

    /** Server list of the current protocol, reloaded when due or when forced (Flowable of List of Server). */
    Flowable fetchFirestoreSettings(boolean force);

    /** Servers stored for the current protocol group (Single of List of Server). */
    Single fetchUserSettings();

    /** Remote settings (Single of AdSettings); an error falls back to the stored ones. */
    Single fetchSettings();

    /** Remote settings, reused for a minute (Single of AdSettings). */
    Single getCachedSettings();

    void saveAdSettings(AdSettings adSettings);

    String getActiveUrl();

    void saveReserveUrl(String url);

    void saveReserveUrls(String json);

    void setManualReserveUrl(String url);

    void setDefaultReserveUrl(String url);

    ReserveUrls getReserveUrls();

    ReserveUrls getBuildUrls();

    void rotateReserveUrl();

    /** Makes {@code url} the active API base URL and rebuilds the API service on it. */
    void setApiUrl(String url);

    /** Code activation (Single of CodeActivationResponse). */
    Single activateCode(String code);

    void saveActivation(String code, CodeActivationResponse response);

    void onActivationFailed(String code, Throwable throwable);

    /** Checks the stored force key (Single of Boolean, TRUE when it holds or cannot be checked). */
    Single checkForcedKey();

    /** The manual activation key; "" when none. */
    String getActivationKey();

    void setActivationKey(String key);

    void clearActivationKey();

    /** App id from Firestore, 15 s timeout. */
    Single fetchAppIdWithTimeout();

    void preloadSettings();

    /** FAQ entries for a language (Single of List of FaqQuestion). */
    Single getFaq(String lang);

    /** Reports a connection error through the main API. */
    Single sendConnectionError(String name, String message);

    Single fetchEmergencyConfig();

    void saveEmergencyConfig(String config);

    String getEmergencyConfig();

    /** Completes once the request token is in place, whatever happens. */
    Completable warmUp(boolean refresh);

    Single verifyPurchase(String subscriptionId, String packageName, String token);

    /** Stores history items (Single of Boolean). */
    Single processList(List list);

    /** Stored history (Single of List of HistoryItem). */
    Single getLocalHistory();

    /** Stores ping and signal of each server, in the background. */
    void saveItems(List list);

    int getSubscriptionStatus();

    void setSubscriptionStatus(int status);

    /** GETs {@code url} through the app's HTTP client (Single of the body text). */
    Single requestConfig(String url, String ovpnPath, String username);
}
