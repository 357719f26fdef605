package kotlinx.coroutines.flow.internal

import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineContextKt
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.internal.ThreadContextKt

public abstract class ChannelFlowOperator<S, T>(
    capacity: Int,
    context: CoroutineContext,
    onBufferOverflow: BufferOverflow,

    @JvmField
    public val flow: Flow<S>
) : ChannelFlow<T>(context, capacity, onBufferOverflow) {

    public abstract suspend fun k(collector: FlowCollector<T>)

    /**
     * The channel path gives k a SendingCollector over the producer scope; collect passes such
     * collectors through unwrapped.
     */
    final override suspend fun e(scope: ProducerScope<T>) {
        k(SendingCollector(scope))
    }

    final override suspend fun collect(collector: FlowCollector<T>) {
        // Fast path for capacity -3: collect without a channel
        if (b == -3) {
            val currentContext = coroutineContext
            @Suppress("UNCHECKED_CAST")
            val hasCopyableElements = a.fold(
                false,
                com.google.firebase.firestore.pipeline.evaluation.b(4) as (Boolean, CoroutineContext.Element) -> Boolean
            )
            // When the fold finds no copyable element, plain context addition gives the merged
            // context.
            val newContext =
                if (!hasCopyableElements) currentContext + a else CoroutineContextKt.a(currentContext, a, false)

            // An unchanged context lets k run directly in the caller's coroutine.
            if (newContext == currentContext) {
                return k(collector)
            } else if (newContext[ContinuationInterceptor] == currentContext[ContinuationInterceptor]) {
                val newCollector =
                    if (collector is SendingCollector || collector is NopCollector) {
                        collector
                    } else {
                        UndispatchedContextCollector(collector, currentContext)
                    }
                return ChannelFlowKt.a(newContext, newCollector, ThreadContextKt.b(newContext)) {
                    k(it)
                }
            }
        }

        // Any other capacity, or a change of interceptor, falls back to the channel-based collect.
        super.collect(collector)
    }

    override fun toString(): String = "$flow -> ${super.toString()}"
}
