// Stand-in for the InMobi SDK (not on Maven Central): Rn. Only the members that library-internal dispatch code (runtime/, pixelcopy/, vpndiagnostics/DispatchRunnable.kt) names; they do nothing.
package com.inmobi.media;

import java.util.ArrayList;
import kotlin.jvm.internal.Ref;
import org.xmlpull.v1.XmlPullParser;

public class Rn {
    public static Object a(XmlPullParser parser, Ref.BooleanRef first, Rn helper, Ref.BooleanRef second) {
        return null;
    }

    public static Object a(XmlPullParser parser, Rn helper, Ref.BooleanRef first, Ref.BooleanRef second) {
        return null;
    }

    public static Object a(XmlPullParser parser, Rn helper, ArrayList<?> items, Ref.ObjectRef<?> first, ArrayList<?> second) {
        return null;
    }

    public static Object a(XmlPullParser parser, Rn helper, Ref.BooleanRef second, Ref.BooleanRef first, ArrayList<?> items) {
        return null;
    }

    public static Object a(XmlPullParser parser, Rn helper, Ref.BooleanRef flag) {
        return null;
    }

    public static Object b(XmlPullParser parser, Rn helper, Ref.BooleanRef flag) {
        return null;
    }
}
