// Stand-in for i43, an R8-renamed class of an unidentified obfuscated library (repackaged into dramerex); only library-internal code of app/task/DispatchRunnable.kt uses it. Only the members it names; it decodes nothing and does nothing.
package dramerex;

public class i43 extends RuntimeException {
    public i43(int code) {
        super("code " + code);
    }
}
