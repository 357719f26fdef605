// Stand-in for rp1, an R8-renamed class of an unidentified obfuscated library (repackaged into dramerex); only library-internal code of app/task/MultiTaskCallable.java uses it. Only the members it names; it decodes nothing and does nothing.
package dramerex;

/** A method resolver: class loader, decoder and key. */
public class rp1 {
    public ClassLoader l;
    public n83 d;
    public byte[] k;
}
