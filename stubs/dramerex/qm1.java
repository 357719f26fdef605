// Stand-in for qm1, an R8-renamed class of an unidentified obfuscated library (repackaged into dramerex); only library-internal code of app/task/DispatchRunnable.kt uses it. Only the members it names; it decodes nothing and does nothing.
package dramerex;

public class qm1 {
    public z6 c;

    public Object a(xk2 request) {
        return request;
    }

    public void a(Object result) {
    }

    /** The engine, if one is loaded (used by app/task/MultiTaskCallable kind 1); none here. */
    public cm1 a() {
        return null;
    }

    public void a(int code, long latencyMs, Exception error, Object extra) {
    }
}
