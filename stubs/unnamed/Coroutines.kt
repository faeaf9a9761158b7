// Stand-in for the kotlinx.coroutines internals that CoroutineHelpers.kt, DbUtil.kt and
// HandlerFactory.kt name: a small working job, coroutine and dispatcher set.
package unnamed

import android.os.Handler
import java.util.concurrent.CancellationException
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted

interface CoroutineScope {
    val coroutineContext: CoroutineContext
}

enum class CoroutineStart { DEFAULT, LAZY, ATOMIC, UNDISPATCHED }

interface Job : CoroutineContext.Element {
    companion object Key : CoroutineContext.Key<Job>

    val isActive: Boolean
    fun start(): Boolean
    fun cancel()
    fun getCancellationException(): CancellationException
}

/** Installed around a block that runs in place, and restored after it. */
interface ThreadContextElement<S> : CoroutineContext.Element {
    fun updateThreadContext(context: CoroutineContext): S
    fun restoreThreadContext(context: CoroutineContext, oldState: S)
}

@Suppress("UNCHECKED_CAST")
fun updateThreadContext(context: CoroutineContext, countOrElement: Any?): Any? =
    context.fold(ArrayList<Pair<ThreadContextElement<Any?>, Any?>>()) { states, element ->
        if (element is ThreadContextElement<*>) {
            val typed = element as ThreadContextElement<Any?>
            states.add(typed to typed.updateThreadContext(context))
        }
        states
    }

@Suppress("UNCHECKED_CAST")
fun restoreThreadContext(context: CoroutineContext, oldState: Any?) {
    (oldState as List<Pair<ThreadContextElement<Any?>, Any?>>).asReversed()
        .forEach { (element, state) -> element.restoreThreadContext(context, state) }
}

abstract class CoroutineDispatcher : AbstractCoroutineContextElement(ContinuationInterceptor), ContinuationInterceptor {
    abstract fun dispatch(context: CoroutineContext, block: Runnable)

    override fun <T> interceptContinuation(continuation: Continuation<T>): Continuation<T> =
        object : Continuation<T> {
            override val context get() = continuation.context
            override fun resumeWith(result: Result<T>) = dispatch(context, Runnable { continuation.resumeWith(result) })
        }
}

object Dispatchers {
    /**
     * An unbounded cached pool here; kotlinx's Default runs on about as many threads as CPU cores,
     * at least two.
     */
    private val pool = Executors.newCachedThreadPool { Thread(it, "DefaultDispatcher").apply { isDaemon = true } }

    @JvmField
    val Default: CoroutineDispatcher = object : CoroutineDispatcher() {
        override fun dispatch(context: CoroutineContext, block: Runnable) = pool.execute(block)
        override fun toString() = "Dispatchers.Default"
    }
}

abstract class HandlerDispatcher : CoroutineDispatcher()

/** Dispatches to [handler]; with [invokeImmediately] a block already on its thread runs in place. */
class HandlerContext(val handler: Handler, val name: String?, val invokeImmediately: Boolean) : HandlerDispatcher() {
    override fun dispatch(context: CoroutineContext, block: Runnable) {
        if (invokeImmediately && handler.looper.thread === Thread.currentThread()) block.run() else handler.post(block)
    }

    /**
     * kotlinx appends .immediate to this name when invokeImmediately is set; this stub does not.
     */
    override fun toString() = name ?: handler.toString()
}

class CompletedExceptionally(@JvmField val cause: Throwable)

@JvmField
val COMPLETING_WAITING_CHILDREN = Any()

fun unboxState(state: Any?): Any? = state

/** Cancels a child when its parent is cancelled, and lets the parent wait for it. */
open class AbstractCoroutine<T>(parentContext: CoroutineContext, active: Boolean) : Job, Continuation<T>, CoroutineScope {
    private val parentContext = parentContext
    final override val key: CoroutineContext.Key<*> get() = Job
    final override val context: CoroutineContext = parentContext + this
    override val coroutineContext: CoroutineContext get() = context

    private val children = ArrayList<AbstractCoroutine<*>>()
    private var parent: AbstractCoroutine<*>? = null
    private var started = active
    private var cancelled: CancellationException? = null
    val isCancelled: Boolean get() = cancelled != null
    private var pending: Any? = NONE
    @Volatile var state: Any? = NONE
        private set
    val isCompleted: Boolean get() = state !== NONE

    override val isActive: Boolean get() = started && !isCompleted && cancelled == null

    fun initParentJob() {
        val job = parentContext[Job] as? AbstractCoroutine<*> ?: return
        parent = job
        synchronized(job) { job.children.add(this) }
        job.cancelled?.let { cancel() }
    }

    override fun start(): Boolean {
        if (started) return false
        started = true
        onStart()
        return true
    }

    protected open fun onStart() {}

    override fun cancel() {
        if (isCompleted || cancelled != null) return
        cancelled = CancellationException("Job was cancelled")
        synchronized(this) { children.toList() }.forEach { it.cancel() }
    }

    /**
     * Unless the job was cancelled or failed with a CancellationException, this stub returns a
     * fresh exception; kotlinx throws IllegalStateException while a job is new or active, and
     * wraps any other failure cause.
     */
    override fun getCancellationException(): CancellationException =
        cancelled ?: (state as? CompletedExceptionally)?.cause as? CancellationException
        ?: CancellationException("Job is not cancelled")

    override fun resumeWith(result: Result<T>) {
        // A failed child does not cancel its parent or siblings here; in kotlinx a failure other
        // than cancellation cancels the parent, which then cancels its other children.
        val finalState = makeCompletingOnce(result.fold({ it }, { CompletedExceptionally(it) }))
        if (finalState !== COMPLETING_WAITING_CHILDREN) afterCompletion(finalState)
    }

    /** Completes with [proposed] once no child is active, or answers [COMPLETING_WAITING_CHILDREN]. */
    fun makeCompletingOnce(proposed: Any?): Any? {
        synchronized(this) {
            check(!isCompleted && pending === NONE) { "Job $this is already complete or completing" }
            if (children.any { !it.isCompleted }) {
                pending = proposed
                return COMPLETING_WAITING_CHILDREN
            }
        }
        state = proposed
        parent?.childCompleted()
        return proposed
    }

    private fun childCompleted() {
        val waiting = synchronized(this) {
            if (pending === NONE || children.any { !it.isCompleted }) return
            pending.also { pending = NONE }
        }
        state = waiting
        afterCompletion(waiting)
        parent?.childCompleted()
    }

    /** Runs when the coroutine completes later than the call that started it. */
    protected open fun afterCompletion(state: Any?) {}

    private companion object {
        val NONE = Any()
    }
}

open class StandaloneCoroutine(parentContext: CoroutineContext, active: Boolean) : AbstractCoroutine<Unit>(parentContext, active)

class LazyStandaloneCoroutine(parentContext: CoroutineContext, private val block: suspend CoroutineScope.() -> Unit) :
    StandaloneCoroutine(parentContext, false) {
    override fun onStart() = block.startCoroutineCancellable(this, this)
}

/** Runs a block for [uCont] and resumes it with the block's result. */
open class ScopeCoroutine<T>(context: CoroutineContext, @JvmField val uCont: Continuation<T>) : AbstractCoroutine<T>(context, true) {
    override fun afterCompletion(state: Any?) = resumeCaller(state)

    @Suppress("UNCHECKED_CAST")
    protected fun resumeCaller(state: Any?) {
        uCont.resumeWith(if (state is CompletedExceptionally) Result.failure(state.cause) else Result.success(state as T))
    }
}

class UndispatchedCoroutine<T>(context: CoroutineContext, uCont: Continuation<T>) : ScopeCoroutine<T>(context, uCont)

/** _decision: 0 undecided, 1 the caller suspended, 2 the block finished first. */
class DispatchedCoroutine<T>(context: CoroutineContext, uCont: Continuation<T>) : ScopeCoroutine<T>(context, uCont) {
    @Volatile @JvmField var _decision = 0

    override fun afterCompletion(state: Any?) {
        if (decisionUpdater.compareAndSet(this, 0, 2)) return
        val caller = uCont.intercepted()
        @Suppress("UNCHECKED_CAST")
        caller.resumeWith(if (state is CompletedExceptionally) Result.failure(state.cause) else Result.success(state as T))
    }

    companion object {
        @JvmField
        val decisionUpdater: AtomicIntegerFieldUpdater<DispatchedCoroutine<*>> =
            AtomicIntegerFieldUpdater.newUpdater(DispatchedCoroutine::class.java, "_decision")
    }
}

/** Starts the block through the context's dispatcher; a cancelled job fails it before it runs. */
fun <R, T> (suspend R.() -> T).startCoroutineCancellable(receiver: R, completion: Continuation<T>) {
    val job = completion.context[Job]
    // Cancellation is checked only at this call; kotlinx checks it again when the dispatched start
    // runs, so here a job cancelled while the start waits in the dispatcher's queue still runs its
    // block.
    if (job is AbstractCoroutine<*> && job.isCancelled) {
        completion.resumeWith(Result.failure(job.getCancellationException()))
        return
    }
    createCoroutineUnintercepted(receiver, completion).intercepted().resumeWith(Result.success(Unit))
}
