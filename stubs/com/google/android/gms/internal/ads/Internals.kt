// Stand-in for the mobile-ads SDK's internal classes that TaggedHandler names under their short
// names: request, result future, adapter registry, immutable list and listener types.
package com.google.android.gms.internal.ads

import unnamed.AdapterRequest
import unnamed.AdapterResult
import unnamed.PendingResult
import unnamed.TaskExecutor

/** An ad request; r is its request id. */
class n1(@JvmField val r: String)

/** A signal-loading job; k is its loader. */
class i1(@JvmField val k: Any)

/** A result known at once. */
class q8<T>(@JvmField val value: T) : PendingResult()

/** A result set later; i runs its completion listeners on their executors once it is set. */
class y1 : PendingResult() {
    @JvmField val i = Listeners()
    @Volatile var value: Any? = null
        private set

    fun set(result: Any?) {
        value = result
        i.fire()
    }

    inner class Listeners {
        private val waiting = ArrayList<Pair<Runnable, TaskExecutor>>()

        fun b(listener: Runnable, executor: TaskExecutor) {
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
class a5(@JvmField val adapters: Map<String, Any>) {
    fun c(request: AdapterRequest): AdapterResult = AdapterResult(request.name, adapters[request.name])
}

/** An immutable list. */
abstract class a7<E> : AbstractList<E>()

/** An immutable list over an array; m is the shared empty list. */
class k7<E>(private val items: Array<out E>) : a7<E>() {
    override val size: Int get() = items.size
    override fun get(index: Int): E = items[index]

    companion object {
        @JvmField
        val m: k7<Any> = k7(arrayOf())
    }
}

/** A media packet; k holds its bytes. */
class g(@JvmField val k: Any)

/** A loaded ad. */
class d0(@JvmField val adUnitId: String)

/** A native-ad content source. */
class g2

/** Receives a loaded ad's payload. */
interface t2 {
    fun i(payload: String)
}

/** A listener that an entry list holds. */
interface n9
