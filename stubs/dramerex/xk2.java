// Stand-in for xk2, an R8-renamed class of an unidentified obfuscated library (repackaged into dramerex); only library-internal code of app/task/DispatchRunnable.kt uses it. Only the members it names; it decodes nothing and does nothing.
package dramerex;

public class xk2 {
    public xk2 a;

    public String r() {
        return "";
    }
}
