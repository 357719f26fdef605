// Stand-in for cm1, an R8-renamed class of an unidentified obfuscated library (repackaged into dramerex); only library-internal code of app/task/MultiTaskCallable.java uses it. Only the members it names; it decodes nothing and does nothing.
package dramerex;

import java.util.Map;

/** A signal engine. */
public class cm1 {
    /** Its configuration (a dj0). */
    public Object b;
    /** Whether the map is emptied after use. */
    public boolean d;

    /** Encodes the map; the stand-in has no encoder and gives no bytes. */
    public byte[] a(Map map) {
        return new byte[0];
    }

    /** Text form of the bytes; the stand-in gives none. */
    public static String a(byte[] bytes) {
        return null;
    }
}
