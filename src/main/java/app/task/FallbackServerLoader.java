package app.task;

import com.valtavo.lib.App;
import com.valtavo.lib.data.repo.RepositoryImpl;

import app.util.TextUtils2;

import io.reactivex.Single;
import io.reactivex.functions.Function;

/**
 * Loads the server list from the remote source after a failed load; the mode selects the key.
 */
public final class FallbackServerLoader implements Function<Throwable, Single> {

    public final int mode;
    public final RepositoryImpl repository;
    public final String region;

    public FallbackServerLoader(int mode, RepositoryImpl repo, String region) {
        this.mode = mode;
        this.repository = repo;
        this.region = region;
    }

    /**
     * Runs after the primary load has failed; t is that original error and is handed to
     * withFallback with the remote request.
     */
    @Override
    public Single apply(Throwable t) {
        if (mode == 0) {
            RepositoryImpl ctx = repository;
            // Mode 0 repeats the config request: appName "a" and prefix "wg_" give "a-wg_server",
            // with the same body, passed in region.
            return ctx.handleRequestError(
                    ctx.apiService.getServerConfig(App.appName + "-" + ctx.settingPreferences.getProtocolPrefix() + "server", region),
                    t
            );
        }
        // Other modes give up on first launch and pass the original error on instead of trying the
        // list key.
        if (App.firstLaunch)
            return Single.error(t);
        RepositoryImpl ctx = repository;
        // Key is flavorTag, "-", region, "servers", e.g. "a" and "eu" give "a-euservers".
        return ctx.handleRequestError(
                ctx.apiService.getServers(TextUtils2.appendFourStrings(new StringBuilder(), App.appName, "-", region, "servers")),
                t
        );
    }
}
