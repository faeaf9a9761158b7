/*
 * Supplies builders that start a block as a child coroutine of a scope or of the caller, plus a
 * helper that maps a primitive KClass to its boxed Java class. launch merges the scope's context
 * with the given one, adds Dispatchers.Default when no interceptor is present, and starts the
 * block according to CoroutineStart. withContext picks one of three paths: run in place when the
 * merged context is unchanged, dispatch to a different interceptor and suspend, or run in place
 * with thread context swapped. Both in-place paths hand the block to
 * DbUtil.startUndispatchedOrReturn.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.coroutines.startCoroutine
import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.reflect.KClass

/** The wrapper class for primitive classes, the class itself otherwise. */
@Suppress("UNCHECKED_CAST", "PLATFORM_CLASS_MAPPED_TO_KOTLIN")
val <T : Any> KClass<T>.javaObjectType: Class<T>
    get() {
        // Reads the Java class behind the KClass; a non-primitive class is returned unchanged, and
        // a primitive one is swapped by name for its wrapper, so int gives java.lang.Integer.
        var jClass: Class<*> = (this as ClassBasedDeclarationContainer).jClass
        if (!jClass.isPrimitive) {
            return jClass as Class<T>
        }
        when (jClass.name) {
            "double" -> jClass = Class.forName("java.lang.Double")
            "int" -> jClass = Class.forName("java.lang.Integer")
            "byte" -> jClass = Class.forName("java.lang.Byte")
            "char" -> jClass = Class.forName("java.lang.Character")
            "long" -> jClass = Class.forName("java.lang.Long")
            "void" -> jClass = Class.forName("java.lang.Void")
            "boolean" -> jClass = Class.forName("java.lang.Boolean")
            "float" -> jClass = Class.forName("java.lang.Float")
            "short" -> jClass = Class.forName("java.lang.Short")
        }
        return jClass as Class<T>
    }

fun CoroutineScope.launch(
    context: CoroutineContext = EmptyCoroutineContext,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    block: suspend CoroutineScope.() -> Unit
): Job {
    // Values in context override the scope's for the same key.
    var newContext = coroutineContext.plus(context)
    val defaultDispatcher = Dispatchers.Default
    // Without an interceptor in the context, run on the default dispatcher
    if (newContext !== defaultDispatcher && newContext[ContinuationInterceptor] == null) {
        newContext = newContext.plus(defaultDispatcher)
    }
    // A lazy coroutine keeps the block to start later; the others receive it right below.
    val coroutine: AbstractCoroutine<Unit> = if (start == CoroutineStart.LAZY) {
        LazyStandaloneCoroutine(newContext, block)
    } else {
        StandaloneCoroutine(newContext, true)
    }
    // Linking to the parent job before starting lets cancellation of the parent reach the block.
    coroutine.initParentJob()
    when (start) {
        // DEFAULT dispatches the start and can be cancelled before the block runs; ATOMIC starts
        // without that cancellation check.
        CoroutineStart.DEFAULT -> block.startCoroutineCancellable(coroutine, coroutine)
        CoroutineStart.LAZY -> Unit
        CoroutineStart.ATOMIC -> block.startCoroutine(coroutine, coroutine)
        CoroutineStart.UNDISPATCHED -> {
            // UNDISPATCHED runs the block in the calling thread up to its first suspension, with
            // thread context installed for that stretch and restored afterwards.
            val result = try {
                val coroutineContext = coroutine.context
                val oldValue = updateThreadContext(coroutineContext, null)
                try {
                    @Suppress("UNCHECKED_CAST")
                    (block as Function2<CoroutineScope, Continuation<Unit>, Any?>).invoke(coroutine, coroutine)
                } finally {
                    restoreThreadContext(coroutineContext, oldValue)
                }
            } catch (e: Throwable) {
                // An exception thrown before the first suspension completes the coroutine as
                // failed instead of reaching the caller.
                coroutine.resumeWith(Result.failure(e))
                return coroutine
            }
            // A block that finished without suspending is completed here with its value; a
            // suspended one resumes the coroutine itself later.
            if (result !== COROUTINE_SUSPENDED) {
                @Suppress("UNCHECKED_CAST")
                (coroutine as Continuation<Any?>).resumeWith(Result.success(result))
            }
        }
    }
    return coroutine
}

suspend fun <T> withContext(context: CoroutineContext, block: suspend CoroutineScope.() -> T): T =
    suspendCoroutineUninterceptedOrReturn sc@{ uCont ->
        val oldContext = uCont.context
        val newContext = oldContext.plus(context)
        val job = newContext[Job]
        // A cancelled job in the merged context fails the call at once, before any block code
        // runs.
        if (job != null && !job.isActive) {
            throw job.getCancellationException()
        }
        // An identical context means nothing to switch, so the block runs directly under a scope
        // coroutine.
        if (newContext === oldContext) {
            val coroutine = ScopeCoroutine(newContext, uCont)
            return@sc DbUtil.startUndispatchedOrReturn(coroutine, coroutine, block)
        }
        if (newContext[ContinuationInterceptor] != oldContext[ContinuationInterceptor]) {
            // Another dispatcher: start dispatched and suspend unless it already finished
            val coroutine = DispatchedCoroutine(newContext, uCont)
            coroutine.initParentJob()
            block.startCoroutineCancellable(coroutine, coroutine)
            var suspended: Boolean
            // Races against the block's completion: 0 means undecided and is swapped to 1 to
            // suspend; a failed swap means the value changed meanwhile, so the loop reads it
            // again.
            while (true) {
                val decision = coroutine._decision
                suspended = false
                if (decision != 0) {
                    // Any other non-zero value must be 2, the case where the block already
                    // finished and its state can be read right away.
                    check(decision == 2) { "Already suspended" }
                    break
                }
                if (DispatchedCoroutine.decisionUpdater.compareAndSet(coroutine, 0, 1)) {
                    suspended = true
                    break
                }
            }
            if (suspended) {
                return@sc COROUTINE_SUSPENDED
            }
            // An exceptional completion is rethrown to the caller; any other state is returned as
            // the result.
            val state = unboxState(coroutine.state)
            if (state is CompletedExceptionally) {
                throw state.cause
            }
            return@sc state
        }
        // Same dispatcher: run in place with the new context installed
        val coroutine = UndispatchedCoroutine(newContext, uCont)
        // Thread context is swapped in for the run and restored in finally even if the block
        // throws.
        val oldValue = updateThreadContext(newContext, null)
        try {
            DbUtil.startUndispatchedOrReturn(coroutine, coroutine, block)
        } finally {
            restoreThreadContext(newContext, oldValue)
        }
    }
