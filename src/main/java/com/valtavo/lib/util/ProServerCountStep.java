package com.valtavo.lib.util;

import com.valtavo.lib.data.pojo.Server;
import com.valtavo.lib.data.pojo.Status;

import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.List;

/**
 * Steps of the PRO-server count streams (BannerActivity, NavigationCallback). Kind 20: the server
 * list without its FREE servers; 21: the size of a list; 22: passes non-zero counts; 23: drops an
 * error.
 */
public final class ProServerCountStep implements Function, Predicate, Consumer {
    public final int kind;

    public ProServerCountStep(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Object obj) {
        List list = (List) obj;
        if (kind == 20) {
            Flowable<Server> servers = Flowable.fromIterable((List<Server>) list);
            return servers.filter(server -> server.getStatus() != Status.FREE).toList().toFlowable();
        }
        return list.size();
    }

    @Override
    public boolean test(Object obj) {
        return ((Integer) obj).intValue() != 0;
    }

    @Override
    public void accept(Object obj) {
        // A failed count leaves the screen as it is.
    }
}
