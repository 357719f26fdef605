// Stand-in for bi3, an R8-renamed class of an unidentified obfuscated library (repackaged into dramerex); only library-internal code of app/task/MultiTaskCallable.java uses it. Only the members it names; it decodes nothing and does nothing.
package dramerex;

import java.util.Map;

/** A signal provider: puts its values into the map. */
public interface bi3 {
    void a(Map map);
}
