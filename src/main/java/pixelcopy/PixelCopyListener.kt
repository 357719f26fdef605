/*
 * Forwards a PixelCopy result code to one of two static handlers chosen by kind, casting first and
 * second to what that handler takes; kind 0 expects a Function1 and a Bitmap.
 */
package pixelcopy

import android.graphics.Bitmap
import android.view.PixelCopy
import com.inmobi.media.Ih
import com.vungle.ads.internal.util.j
import kotlin.jvm.internal.Ref

class PixelCopyListener(private val kind: Int, private val first: Any, private val second: Any) : PixelCopy.OnPixelCopyFinishedListener {
    override fun onPixelCopyFinished(copyResultCode: Int) =
        when (kind) {
            0 -> j.a(first as Function1<*, *>, second as Bitmap, copyResultCode)
            else -> Ih.a(first as Ref.BooleanRef, second as Ih, copyResultCode)
        }
}
