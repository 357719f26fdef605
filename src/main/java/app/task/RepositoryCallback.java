package app.task;

import com.valtavo.lib.App;
import com.valtavo.lib.data.local.VpnDao;
import com.valtavo.lib.data.pojo.AdSettings;
import com.valtavo.lib.data.pojo.Server;
import com.valtavo.lib.data.repo.RepositoryImpl;
import com.valtavo.lib.injection.NetworkModule;

import de.blinkt.openvpn.core.BuildConfig;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.internal.operators.completable.CompletableEmpty;

import retrofit2.HttpException;

/**
 * One class serves as both Function and Consumer; kinds not listed fall to the default branch of
 * each method.
 */
public final class RepositoryCallback implements Function, Consumer {
    public final int kind;
    public final RepositoryImpl repository;

    public RepositoryCallback(RepositoryImpl repository, int kind) {
        this.kind = kind;
        this.repository = repository;
    }

    @Override
    public void accept(Object obj) {
        Server server;
        switch (this.kind) {
            case 1:
                server = (Server) obj;
                VpnDao vpnDao = this.repository.vpnDao;
                // Both updates are keyed by IP, but the argument order differs: updateSignal takes
                // the IP second, updatePing first.
                vpnDao.updateSignal(server.getSignal(), server.getIp());
                vpnDao.updatePing(server.getIp(), server.getPing());
                return;
            default:
                Throwable throwable = (Throwable) obj;
                // Only HTTP errors switch the base URL and set "key_fc", which the startup task
                // reads to choose its URL; other throwables are ignored.
                if (throwable instanceof HttpException) {
                    RepositoryImpl repositoryImpl = this.repository;
                    NetworkModule.setBaseUrl(repositoryImpl.context, BuildConfig.a);
                    repositoryImpl.settingPreferences.prefs.edit().putBoolean("key_fc", true).commit();
                }
                return;
        }
    }

    @Override
    public Object apply(Object obj) {
        Object result;
        switch (this.kind) {
            case 0:
                return this.repository.settingPreferences.getSettings();
            default:
                // The flavor tag prefixes the request path, e.g. tag "x" requests "x-settings".
                return this.repository.handleRequestError(
                        this.repository.apiService.getSettings(App.appName.concat("-settings")), (Throwable) obj);
            case 2:
                // True loads the server list through the repository, false reads the local table
                // with the saved filter; kinds 2 and 6 behave the same.
                if (((Boolean) obj).booleanValue()) {
                    RepositoryImpl repositoryImpl = this.repository;
                    result = repositoryImpl.getServerList();
                } else {
                    RepositoryImpl repositoryImpl = this.repository;
                    result = repositoryImpl.vpnDao.getServers(repositoryImpl.settingPreferences.getServerGroup());
                }
                return result;
            case 3:
                this.repository.saveAdSettings((AdSettings) obj);
                // Settings are saved before an already-completed Completable is returned.
                return CompletableEmpty.INSTANCE;
            case 4:
                return this.repository.handleRequestError(this.repository.apiService.getEmergencyConfig(), (Throwable) obj);
            case 5:
                // The FAQ request is retried only once
                if (App.firstLaunch) {
                    return Single.error((Throwable) obj);
                }
                App.firstLaunch = true;
                return this.repository.apiService.getFaq(App.appName.concat("/faq/en"));
            case 6:
                if (((Boolean) obj).booleanValue()) {
                    RepositoryImpl repositoryImpl = this.repository;
                    result = repositoryImpl.getServerList();
                } else {
                    RepositoryImpl repositoryImpl = this.repository;
                    result = repositoryImpl.vpnDao.getServers(repositoryImpl.settingPreferences.getServerGroup());
                }
                return result;
        }
    }
}
