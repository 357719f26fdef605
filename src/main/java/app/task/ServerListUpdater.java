/*
 * Persists a freshly fetched server list for one subscription type and returns that type's stored
 * list. It first writes each server's list index into the position column picked by mode (0, 1 or
 * 2; any other mode writes none). It then strips the subscription from every stored server's
 * comma-separated types, deleting servers left with none. Finally it re-inserts the fetched
 * servers with the subscription merged into their types and records update and load times. DAO
 * queries use blockingGet, so the calling thread waits on them.
 */
package app.task;

import com.valtavo.lib.App;
import com.valtavo.lib.Preferences;
import com.valtavo.lib.data.local.VpnDao;
import com.valtavo.lib.data.pojo.Server;
import com.valtavo.lib.data.repo.RepositoryImpl;
import com.valtavo.lib.util.Protocol;

import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Stores a fetched server list (the mode selects the position column).
 */
public final class ServerListUpdater implements Function<List<Server>, List<Server>> {

    public final int mode;
    public final Object target;
    public final Object payload;

    public ServerListUpdater(int mode, RepositoryImpl repo, String subscription) {
        this.mode = mode;
        this.target = repo;
        this.payload = subscription;
    }

    @Override
    public List<Server> apply(List<Server> fetched) {
        RepositoryImpl repo = (RepositoryImpl) target;
        String subscription = (String) payload;
        VpnDao dao = repo.vpnDao;
        // Clears two global App flags on every store, before any database work.
        App.firstLaunch = false;
        App.crashReportingEnabled = false;
        if (App.notificationsEnabled) {
            for (Server s : fetched) s.getDynamic();
            fetched.size();
        }
        // Position is the index in the fetched order: the third server gets 2 in the chosen
        // column, both in the object and in the row keyed by its ip.
        for (int i = 0; i < fetched.size(); i++) {
            Server s = fetched.get(i);
            switch (mode) {
                case 0:
                    s.setPosition(i);
                    dao.updatePosition(i, s.getIp());
                    break;
                case 1:
                    s.setPositionSS(i);
                    dao.updatePositionSS(i, s.getIp());
                    break;
                case 2:
                    s.setPositionWG(i);
                    dao.updatePositionWG(i, s.getIp());
                    break;
            }
            if (App.notificationsEnabled) {
                dao.updateDynamic(s.getDynamic(), s.getIp());
            }
        }
        // Stripping first makes a server missing from the fetched list lose this type: types
        // "free,vip" with subscription "vip" become "free", while "vip" alone deletes the row.
        for (Server s : dao.getServersByType(subscription).blockingGet()) {
            ArrayList<String> types = new ArrayList<>(Arrays.asList(s.getTypes().split(",")));
            Iterator<String> it = types.iterator();
            while (it.hasNext()) {
                if (it.next().equals(subscription)) it.remove();
            }
            if (types.isEmpty()) {
                dao.deleteServer(s.getIp());
            } else {
                dao.updateTypes(RepositoryImpl.join(types), s.getIp());
            }
        }
        ArrayList<Server> merged = new ArrayList<>();
        for (Server s : fetched) {
            Server existing = dao.getServer(s.getIp());
            // Existing rows are read after the strip step, so the subscription is appended once
            // while their other types are kept.
            if (existing != null) {
                ArrayList<String> types = new ArrayList<>(Arrays.asList(existing.getTypes().split(",")));
                if (!types.contains(subscription)) types.add(subscription);
                s.setTypes(RepositoryImpl.join(types));
            } else {
                s.setTypes(subscription);
            }
            merged.add(s);
        }
        dao.insertServers(merged);
        // The update-time key comes from mode through Protocol.fromId, while the load-time key
        // uses the subscription string.
        repo.settingPreferences.setLastUpdate(0L, Protocol.fromId(mode).key);
        dao.refreshType(subscription);
        Preferences prefs = repo.preferences;
        long now = new Date().getTime();
        prefs.prefs.edit().putLong("key_last_load_time".concat(subscription), now).apply();
        return dao.getServersByType(subscription).blockingGet();
    }
}
