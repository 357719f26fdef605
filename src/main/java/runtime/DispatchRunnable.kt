/*
 * Runnable that uses kind to select a single action on target and runs it. Kinds 0 to 6 cast
 * target and pass it to a static a method. Any kind other than 0 to 7 reports a timeout to the
 * RemoteConfigHelper's completeListener, and only when that listener is set.
 */
package runtime

import com.inmobi.media.C0
import com.inmobi.media.Ej
import com.inmobi.media.Jj
import com.inmobi.media.W2
import com.inmobi.media.e5
import com.inmobi.media.p2
import com.inmobi.media.r6
import com.inmobi.media.v9
import com.lukelorusso.codeedittext.CodeEditText
import com.services.RemoteConfigHelper

class DispatchRunnable(private val target: Any, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> C0.a(target as C0)
            1 -> Ej.a(target as Ej)
            2 -> Jj.a(target as Jj)
            3 -> W2.a(target as W2)
            4 -> e5.a(target as e5)
            5 -> p2.a(target as p2)
            // Kind 6 casts target to r6 but calls the a method on v9.
            6 -> v9.a(target as r6)
            7 -> {
                // This callback always ends in a NullPointerException
                target as CodeEditText
                CodeEditText.i
                throw NullPointerException()
            }
            else -> {
                (target as RemoteConfigHelper).completeListener?.onComplete("", Throwable("Timeout Error"))
            }
        }
    }
}
