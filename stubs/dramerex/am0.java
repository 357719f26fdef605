// Stand-in for am0, an R8-renamed class of an unidentified obfuscated library (repackaged into dramerex); only library-internal code of dramerex/oo0.kt uses it. Only the members it names; it decodes nothing and does nothing.
package dramerex;

public interface am0 {
    Object get();
}
