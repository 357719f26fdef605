// Stand-in for z6, an R8-renamed class of an unidentified obfuscated library (repackaged into dramerex); only library-internal code of app/task/DispatchRunnable.kt uses it. Only the members it names; it decodes nothing and does nothing.
package dramerex;

public class z6 {
    public Object a;

    public void a(int code, long latencyMs, Exception error) {
    }
}
