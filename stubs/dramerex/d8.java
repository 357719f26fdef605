// Stand-in for d8, an R8-renamed class of an unidentified obfuscated library (repackaged into dramerex); only library-internal code of app/task/MultiTaskCallable.java uses it. Only the members it names; it decodes nothing and does nothing.
package dramerex;

/** A variant selector; the ordinal picks the supplier. */
public enum d8 {
    NONE, A, B, C
}
