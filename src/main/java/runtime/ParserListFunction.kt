/*
 * Stores a parser, helper and list plus two values whose types depend on kind, then runs one of
 * two five-argument Rn.a overloads when invoked.
 */
package runtime

import com.inmobi.media.Rn
import java.io.Serializable
import java.util.ArrayList
import kotlin.jvm.internal.Ref
import org.xmlpull.v1.XmlPullParser

class ParserListFunction : () -> Any? {
    private val kind: Int
    private val parser: XmlPullParser
    private val helper: Rn
    private val items: ArrayList<Any?>
    /**
     * firstRef and second are typed Serializable so they can hold an ObjectRef and an ArrayList
     * for kind 0, or two BooleanRefs for kind 1; invoke casts them back by kind.
     */
    private val firstRef: Serializable
    private val second: Serializable

    constructor(parser: XmlPullParser, helper: Rn, items: ArrayList<Any?>, firstRef: Ref.ObjectRef<*>, second: ArrayList<Any?>) : super() {
        this.kind = 0
        this.parser = parser
        this.helper = helper
        this.items = items
        this.firstRef = firstRef
        this.second = second
    }

    /**
     * Kind 1 takes the BooleanRef stored as second before firstRef and the list last, and invoke
     * keeps that argument order when calling Rn.a.
     */
    constructor(parser: XmlPullParser, helper: Rn, second: Ref.BooleanRef, firstRef: Ref.BooleanRef, items: ArrayList<Any?>) : super() {
        this.kind = 1
        this.parser = parser
        this.helper = helper
        this.items = items
        this.firstRef = firstRef
        this.second = second
    }

    override fun invoke(): Any? = when (kind) {
        0 -> {
            val first = firstRef as Ref.ObjectRef<*>
            val second = second as ArrayList<*>
            Rn.a(parser, helper, items, first, second)
        }
        else -> {
            val second = second as Ref.BooleanRef
            val first = firstRef as Ref.BooleanRef
            Rn.a(parser, helper, second, first, items)
        }
    }
}
