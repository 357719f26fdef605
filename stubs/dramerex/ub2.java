// Stand-in for ub2, an R8-renamed class of an unidentified obfuscated library (repackaged into dramerex); only library-internal code of app/util/TextUtils2.java uses it. Only the members it names; it decodes nothing and does nothing.
package dramerex;

public class ub2 {
    public final Exception a;

    public ub2(Exception error) {
        this.a = error;
    }
}
