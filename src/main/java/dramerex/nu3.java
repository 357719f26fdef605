package dramerex;

import com.valtavo.lib.feature.removead.RemoveAdFragment;

/**
 * Delayed task of the remove-ads screen. Kind 18: refresh the plan prices once the monthly price
 * is known. Other kinds belong to library code that the app does not run, and do nothing.
 */
public final class nu3 implements Runnable {
    public final Object target;
    public final int kind;

    public nu3(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 18) {
            ((RemoveAdFragment) target).updatePrices();
        }
    }
}
