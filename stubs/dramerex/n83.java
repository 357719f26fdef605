// Stand-in for n83, an R8-renamed class of an unidentified obfuscated library (repackaged into dramerex); only library-internal code of app/task/MultiTaskCallable.java uses it. Only the members it names; it decodes nothing and does nothing.
package dramerex;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** An obfuscated string decoder. The stand-in decodes nothing: every call fails. */
public class n83 {
    public static final Charset a = StandardCharsets.UTF_8;

    public static byte[] a(String encoded, byte[] key) throws m83 {
        throw new m83("no decoder");
    }
}
