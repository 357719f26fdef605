package app.task;

import java.util.concurrent.Callable;

/** Kind 0: the reload decision of resetLoadTime, always TRUE (load the list from the network). */
public final class ModeCallable implements Callable<Boolean> {
    public final int kind;

    public ModeCallable(int kind) {
        this.kind = kind;
    }

    @Override
    public Boolean call() {
        return Boolean.TRUE;
    }
}
