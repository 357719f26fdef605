// Stand-in for cm2, an R8-renamed class of an unidentified obfuscated library (repackaged into dramerex); only library-internal code of app/util/TextUtils2.java and dramerex/oo0.kt uses it. Only the members it names; it decodes nothing and does nothing.
package dramerex;

public interface cm2 {
    Object get();
}
