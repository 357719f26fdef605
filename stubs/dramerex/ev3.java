// Stand-in for ev3, an R8-renamed class of an unidentified obfuscated library (repackaged into dramerex); only library-internal code of app/task/MultiTaskCallable.java uses it. Only the members it names; it decodes nothing and does nothing.
package dramerex;

import android.content.Context;

import java.util.HashMap;

/** The compose-state step run by k43's timer. */
public class ev3 implements Runnable {
    public final k43 a;
    public final HashMap b;
    public final Context c;
    public final int d;

    public ev3(k43 composer, HashMap map, Context context, int kind) {
        this.a = composer;
        this.b = map;
        this.c = context;
        this.d = kind;
    }

    @Override
    public void run() {
    }
}
