// Stand-in for r83, an R8-renamed class of an unidentified obfuscated library (repackaged into dramerex); only library-internal code of app/task/MultiTaskCallable.java uses it. Only the members it names; it decodes nothing and does nothing.
package dramerex;

import java.util.function.Supplier;

/** Three suppliers picked by a d8 variant. */
public class r83 {
    public Supplier a;
    public Supplier b;
    public Supplier c;
}
