/*
 * Answers whether the server list should be fetched again. It checks, in order, the
 * notificationsEnabled flag, an empty stored list for the current server group, and a forced
 * refresh allowed by settings. Last, it checks whether more than a day has passed since the last
 * load for the current protocol.
 */
package app.task;

import com.valtavo.lib.App;
import com.valtavo.lib.Preferences;
import com.valtavo.lib.SettingPreferences;
import com.valtavo.lib.data.pojo.Server;
import com.valtavo.lib.data.repo.RepositoryImpl;
import com.valtavo.lib.util.Protocol;

import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Decides whether the server list has to be loaded again.
 */
public final class ServerRefreshCheck implements Callable<Boolean> {

    public final RepositoryImpl repository;
    public final boolean forceRefresh;

    public ServerRefreshCheck(RepositoryImpl repository, boolean forceRefresh) {
        this.repository = repository;
        this.forceRefresh = forceRefresh;
    }

    @Override
    public Boolean call() {
        RepositoryImpl repo = this.repository;
        SettingPreferences settingPrefs = repo.settingPreferences;

        if (App.notificationsEnabled) {
            return Boolean.TRUE;
        }

        Preferences appPrefs = repo.preferences;
        String protoKey = Protocol.fromId(settingPrefs.getProtocol()).key;
        // With no stored time the default 0 makes elapsed the whole epoch time, far over a day, so
        // a never-loaded protocol reports true.
        long lastLoadTime = appPrefs.prefs.getLong("key_last_load_time".concat(protoKey), 0L);
        long elapsed = new Date().getTime() - lastLoadTime;

        List<Server> serverList = repo.vpnDao.getServersByType(settingPrefs.getServerGroup()).blockingGet();
        if (serverList.isEmpty()) {
            return Boolean.TRUE;
        }

        // A forced refresh counts only before navigation is ready and when stored settings ask for
        // a list update at start.
        if (!App.navigationReady && settingPrefs.getSettings() != null && settingPrefs.getSettings().getListUpWhenStart() == 1 && this.forceRefresh) {
            return Boolean.TRUE;
        }
        // One day is 86,400,000 ms; exactly that much elapsed still returns false, because the
        // comparison is strict.
        return elapsed > TimeUnit.DAYS.toMillis(1L);
    }
}
