/*
 * Acts as the RxJava Predicate, Function and Consumer for SettingPresenterImpl, and index chooses
 * the role each instance plays. As a Function it turns a fetched server list into a Flowable and
 * filters it with an index-5 instance used as the Predicate. It then collects the kept servers
 * back into a list. Consumers with index 1 and 2 take the result and error of refreshServers, and
 * index 3 and any other index take those of loadServers. Every role reads or writes the
 * presenter's servers, selectedServer, userStatus and view.
 */
package com.valtavo.lib.feature.settings;

import com.valtavo.lib.data.pojo.Server;
import com.valtavo.lib.data.pojo.Status;

import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.internal.operators.flowable.FlowableFilter;
import io.reactivex.internal.operators.flowable.FlowableToListSingle;

import java.util.ArrayList;
import java.util.List;

public final class ServerListCallback implements Function, Consumer, Predicate {
    public final int index;
    public final SettingPresenterImpl presenter;

    public ServerListCallback(SettingPresenterImpl settingPresenterImpl, int i) {
        this.index = i;
        this.presenter = settingPresenterImpl;
    }

    @Override // io.reactivex.functions.Predicate
    public final boolean test(Object obj) {
        // Keeps a server when the user is PRO or the server is FREE. For example, a non-FREE
        // server is dropped for a FREE user and kept for a PRO user.
        Server server = (Server) obj;
        SettingPresenterImpl settingPresenterImpl = this.presenter;
        return Status.PRO == settingPresenterImpl.userStatus || Status.FREE == server.getStatus();
    }

    @Override // io.reactivex.functions.Function
    public final Object apply(Object obj) {
        // Ignores index and expects a List of Server. The resulting Single emits the kept servers
        // in their original order.
        Flowable iterable = Flowable.fromIterable((List) obj);
        FlowableFilter filter = new FlowableFilter<>(iterable, new ServerListCallback(this.presenter, 5));
        return new FlowableToListSingle<>(filter);
    }

    @Override // io.reactivex.functions.Consumer
    public final void accept(Object obj) {
        SettingPresenterImpl settingPresenterImpl = this.presenter;
        switch (this.index) {
            case 1:
                // Replaces the stored list. When no server was selected, the first entry is shown
                // as the selection but is not written to selectedServer.
                settingPresenterImpl.servers = (List) obj;
                if (settingPresenterImpl.selectedServer == null && !settingPresenterImpl.servers.isEmpty() && settingPresenterImpl.isViewAttached()) {
                    Server server = (Server) settingPresenterImpl.servers.get(0);
                    settingPresenterImpl.view.showSelectedServer(server);
                    return;
                }
                return;
            case 2:
                if (settingPresenterImpl.isViewAttached()) {
                    settingPresenterImpl.view.showError();
                    return;
                }
                return;
            case 3:
                List<Server> list = (List) obj;
                // Applies the same PRO/FREE rule as test inline to the list loadServers received,
                // without storing the result in servers.
                ArrayList arrayList = new ArrayList();
                for (Server server2 : list) {
                    if (Status.PRO == settingPresenterImpl.userStatus || Status.FREE == server2.getStatus()) {
                        arrayList.add(server2);
                    }
                }
                if (!settingPresenterImpl.isViewAttached()) {
                    return;
                }
                if (settingPresenterImpl.selectedServer == null && !arrayList.isEmpty()) {
                    settingPresenterImpl.view.showSelectedServer((Server) arrayList.get(0));
                }
                // Servers are marked available even when filtering left the list empty.
                settingPresenterImpl.view.setServersAvailable(true);
                return;
            default:
                if (settingPresenterImpl.isViewAttached()) {
                    // Error path of loadServers, which marks servers unavailable when a view is
                    // attached.
                    settingPresenterImpl.view.setServersAvailable(false);
                    return;
                }
                return;
        }
    }
}
