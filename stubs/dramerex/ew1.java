// Stand-in for ew1, an R8-renamed class of an unidentified obfuscated library (repackaged into dramerex); only library-internal code of app/task/DispatchRunnable.kt uses it. Only the members it names; it decodes nothing and does nothing.
package dramerex;

import android.view.ViewGroup;
import java.util.concurrent.atomic.AtomicBoolean;

public class ew1 {
    public final AtomicBoolean d = new AtomicBoolean();
    public ViewGroup c;
}
