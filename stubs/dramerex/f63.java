// Stand-in for f63, an R8-renamed class of an unidentified obfuscated library (repackaged into dramerex); only library-internal code of app/task/MultiTaskCallable.java uses it. Only the members it names; it decodes nothing and does nothing.
package dramerex;

/** An encoded method reference: class name, method name, parameter types. */
public class f63 {
    public String a;
    public String b;
    public Class[] c;
}
