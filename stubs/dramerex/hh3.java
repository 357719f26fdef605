// Stand-in for hh3, an R8-renamed class of an unidentified obfuscated library (repackaged into dramerex); only library-internal code of app/util/TextUtils2.java uses it. Only the members it names; it decodes nothing and does nothing.
package dramerex;

public class hh3 {
    public static rg3 a() {
        return new rg3();
    }
}
