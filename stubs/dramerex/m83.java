// Stand-in for m83, an R8-renamed class of an unidentified obfuscated library (repackaged into dramerex); only library-internal code of app/task/MultiTaskCallable.java uses it. Only the members it names; it decodes nothing and does nothing.
package dramerex;

/** Failure of n83's decoder. */
public class m83 extends Exception {
    public m83(String message) {
        super(message);
    }
}
