/*
 * Holds a parser, helper and two BooleanRef flags so one of two overloaded static Rn.a calls can
 * run later as a no-argument function.
 */
package runtime

import com.inmobi.media.Rn
import kotlin.jvm.internal.Ref
import org.xmlpull.v1.XmlPullParser

class ParserFlagsFunction : () -> Any? {
    private val kind: Int
    private val parser: XmlPullParser
    private val helper: Rn
    private val first: Ref.BooleanRef
    private val second: Ref.BooleanRef

    /**
     * Both constructors take the same types, so the order of first and helper selects kind: 0 when
     * first precedes helper, 1 when helper does.
     */
    constructor(parser: XmlPullParser, first: Ref.BooleanRef, helper: Rn, second: Ref.BooleanRef) : super() {
        this.kind = 0
        this.parser = parser
        this.helper = helper
        this.first = first
        this.second = second
    }

    constructor(parser: XmlPullParser, helper: Rn, first: Ref.BooleanRef, second: Ref.BooleanRef) : super() {
        this.kind = 1
        this.parser = parser
        this.helper = helper
        this.first = first
        this.second = second
    }

    /**
     * Each kind passes the fields in its constructor's order.
     */
    override fun invoke(): Any? = when (kind) {
        0 -> Rn.a(parser, first, helper, second)
        else -> Rn.a(parser, helper, first, second)
    }
}
