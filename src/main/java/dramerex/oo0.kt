/*
 * Builds a new p10 from the value held in a on every get call.
 */
package dramerex

class oo0(
    @JvmField val a: cm2,
) : am0 {

    override fun get(): Any {
        // The cast throws ClassCastException if a.get() returns anything other than a1_2.
        return p10(a.get() as a1_2)
    }
}
