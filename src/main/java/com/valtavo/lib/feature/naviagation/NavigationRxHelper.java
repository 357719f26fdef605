/*
 * Shared RxJava operator logic selected by kind, used as a Predicate, Consumer or Function. As a
 * predicate it keeps non-zero Integers, or for kinds 2 and 3 servers whose status is not FREE. As
 * an error consumer it swallows the Throwable. As a function it turns a List of servers into a
 * Flowable that emits one list of only the non-FREE servers.
 */
package com.valtavo.lib.feature.naviagation;

import com.valtavo.lib.App;
import com.valtavo.lib.data.pojo.Server;
import com.valtavo.lib.data.pojo.Status;

import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.internal.operators.flowable.FlowableFilter;
import io.reactivex.internal.operators.flowable.FlowableFromIterable;
import io.reactivex.internal.operators.flowable.FlowableToListSingle;

import java.util.List;

public final class NavigationRxHelper implements Predicate, Consumer, Function {
    public final int kind;

    public NavigationRxHelper(int i) {
        this.kind = i;
    }

    @Override
    public final boolean test(Object obj) {
        switch (this.kind) {
            case 0:
                // Kinds 0, 1, 6 and unlisted kinds all keep an Integer only when it is not zero;
                // for example, 0 is dropped and 3 passes.
                return ((Integer) obj).intValue() != 0;
            case 1:
            case 6:
            default:
                return ((Integer) obj).intValue() != 0;
            case 2:
                // Kinds 2 and 3 give the same result: a server passes only when its status is not
                // FREE.
                return ((Server) obj).getStatus() != Status.FREE;
            case 3:
                return ((Server) obj).getStatus() != Status.FREE;
        }
    }

    @Override
    public void accept(Object obj) {
        // Whatever the kind, the Throwable is not rethrown or reported. As an onError consumer it
        // ends the stream quietly, without reaching RxJava's global error handler.
        Throwable th = (Throwable) obj;
        switch (this.kind) {
            case 1:
                th.toString();
                return;
            case 6:
                th.toString();
                return;
            default:
                String str = App.appName;
                return;
        }
    }

    @Override
    public Object apply(Object obj) {
        List list = (List) obj;
        switch (this.kind) {
            case 4: {
                FlowableFromIterable iterable = new FlowableFromIterable<>(list);
                // Kind 4 filters with kind 2 and every other kind filters with kind 3. Both
                // predicates keep the same servers.
                NavigationRxHelper helper = new NavigationRxHelper(2);
                FlowableFilter filter = new FlowableFilter<>(iterable, helper);
                return new FlowableToListSingle<>(filter).toFlowable();
            }
            default: {
                FlowableFromIterable iterable = new FlowableFromIterable<>(list);
                NavigationRxHelper helper = new NavigationRxHelper(3);
                FlowableFilter filter = new FlowableFilter<>(iterable, helper);
                return new FlowableToListSingle<>(filter).toFlowable();
            }
        }
    }
}
