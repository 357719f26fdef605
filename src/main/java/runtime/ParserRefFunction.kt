/*
 * Defers a call with parser, helper and flag: kind 0 calls Rn.b, any other kind Rn.a.
 */
package runtime

import com.inmobi.media.Rn
import kotlin.jvm.internal.Ref
import org.xmlpull.v1.XmlPullParser

class ParserRefFunction(private val parser: XmlPullParser, private val helper: Rn, private val flag: Ref.BooleanRef, private val kind: Int) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        0 -> Rn.b(parser, helper, flag)
        else -> Rn.a(parser, helper, flag)
    }
}
