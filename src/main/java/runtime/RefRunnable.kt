/*
 * Runnable that passes ref to ka.a when kind is 0, otherwise to ka.b.
 */
package runtime

import com.inmobi.media.ka
import kotlin.jvm.internal.Ref

class RefRunnable(private val ref: Ref.ObjectRef<*>, private val kind: Int) : Runnable {
    override fun run() = when (kind) {
        0 -> ka.a(ref)
        else -> ka.b(ref)
    }
}
