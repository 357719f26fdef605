// Stand-in for fn1, an R8-renamed class of an unidentified obfuscated library (repackaged into dramerex); only library-internal code of app/util/TextUtils2.java uses it. Only the members it names; it decodes nothing and does nothing.
package dramerex;

import java.util.LinkedHashMap;

public class fn1 {
    public fn1(LinkedHashMap<?, ?> map) {
    }
}
