// Stand-in for ao3, an R8-renamed class of an unidentified obfuscated library (repackaged into dramerex); only library-internal code of app/task/DispatchRunnable.kt uses it. Only the members it names; it decodes nothing and does nothing.
package dramerex;

import android.content.Context;
import android.view.ViewGroup;

public class ao3 {
    public static void a(Context context, ViewGroup container, String text) {
    }
}
