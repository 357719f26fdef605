// Stand-in for xu0, an R8-renamed class of an unidentified obfuscated library (repackaged into dramerex); only library-internal code of app/task/DispatchRunnable.kt and app/util/TextUtils2.java uses it. Only the members it names; it decodes nothing and does nothing.
package dramerex;

public class xu0 {
    public static void a(sf3 value) {
    }

    public static void b(String message, Throwable error) {
    }
}
