// Stand-in for the mobile-ads SDK's internal classes that TaggedHandler names: request, result
// future, adapter registry, immutable list and listener types.
package com.google.android.gms.internal.ads

import unnamed.AdapterRequest
import unnamed.AdapterResult
import unnamed.PendingResult
import unnamed.TaskExecutor

/** An ad request. */
class LoadRequest(@JvmField val requestId: String)

/** A signal-loading job. */
class LoadJob(@JvmField val loader: Any)

/** A result known at once. */
class DoneResult<T>(@JvmField val value: T) : PendingResult()

/** A result set later; its listeners run on their executors once it is set. */
class FutureResult : PendingResult() {
    @JvmField val listeners = Listeners()
    @Volatile var value: Any? = null
        private set

    fun set(result: Any?) {
        value = result
        listeners.fire()
    }

    inner class Listeners {
        private val waiting = ArrayList<Pair<Runnable, TaskExecutor>>()

        fun add(listener: Runnable, executor: TaskExecutor) {
            synchronized(this) { if (value == null) { waiting.add(listener to executor); return } }
            executor.execute(listener)
        }

        internal fun fire() {
            val ready = synchronized(this) { ArrayList(waiting).also { waiting.clear() } }
            ready.forEach { (listener, executor) -> executor.execute(listener) }
        }
    }
}

/** The registry of mediation adapters by name. */
class AdapterRegistry(@JvmField val adapters: Map<String, Any>) {
    fun create(request: AdapterRequest): AdapterResult = AdapterResult(request.name, adapters[request.name])
}

/** An immutable list. */
abstract class ImmutableList<E> : AbstractList<E>()

/** An immutable list over an array. */
class ArrayImmutableList<E>(private val items: Array<out E>) : ImmutableList<E>() {
    override val size: Int get() = items.size
    override fun get(index: Int): E = items[index]

    companion object {
        @JvmField
        val EMPTY: ArrayImmutableList<Any> = ArrayImmutableList(arrayOf())
    }
}

/** A media packet. */
class MediaPacket(@JvmField val data: Any)

/** A loaded ad. */
class LoadedAd(@JvmField val adUnitId: String)

/** A native-ad content source. */
class g2

/** Receives a loaded ad's payload. */
interface PayloadReceiver {
    fun onPayload(payload: String)
}

/** A listener that an entry list holds. */
interface EntryListener
