// Stand-in for rg3, an R8-renamed class of an unidentified obfuscated library (repackaged into dramerex); only library-internal code of app/util/TextUtils2.java uses it. Only the members it names; it decodes nothing and does nothing.
package dramerex;

public class rg3 {
    private Exception error;

    public void a(Exception error) {
        this.error = error;
    }

    public ub2 e() {
        return new ub2(error);
    }
}
