/*
 * Tests the coroutine runtime in this package: launch, withContext, StandaloneCoroutine and
 * CombinedContext. Coroutines are started with plain kotlin.coroutines. run starts a suspend block
 * whose continuation resumes on a dispatcher that runs inline. It then waits up to five seconds on
 * a latch for the Result. Returned values and thrown exceptions both come back to the test thread
 * as a Result, which the tests unwrap with getOrThrow or exceptionOrNull.
 */
package unnamed

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Test
import java.util.concurrent.CancellationException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine

class CoroutinesTest {
    /**
     * The empty context gives launch no dispatcher, so it must fall back to its default unless one
     * is passed.
     */
    private val scope = object : CoroutineScope { override val coroutineContext = EmptyCoroutineContext }
    /**
     * Runs every dispatched block at once on the calling thread, which makes launches through it
     * synchronous.
     */
    private val inPlace = object : CoroutineDispatcher() { override fun dispatch(context: CoroutineContext, block: Runnable) = block.run() }

    private fun <T> run(block: suspend () -> T): Result<T> {
        val done = CountDownLatch(1)
        var result: Result<T>? = null
        block.startCoroutine(Continuation(inPlace) { result = it; done.countDown() })
        // If the wait times out, result stays null and the !! below throws instead of returning a
        // stale value.
        done.await(5, TimeUnit.SECONDS)
        return result!!
    }

    @Test
    fun launchRunsTheBlockInEachStartMode() {
        for (start in CoroutineStart.values()) {
            val ran = CountDownLatch(1)
            var runs = 0
            val job = scope.launch(inPlace, start) { runs++; ran.countDown() }
            // A LAZY job must not run until started. Starting it twice checks that the second
            // start does not run the block again.
            if (start == CoroutineStart.LAZY) assertEquals(0, runs).also { job.start(); job.start() }
            assertEquals(true, ran.await(5, TimeUnit.SECONDS))
            assertEquals(start.name, 1, runs)
        }
        val onDefault = CountDownLatch(1)
        // With no dispatcher given, the block is expected on a thread named DefaultDispatcher.
        // Otherwise the latch never opens and the wait fails after five seconds.
        scope.launch { if (Thread.currentThread().name == "DefaultDispatcher") onDefault.countDown() }
        assertEquals(true, onDefault.await(5, TimeUnit.SECONDS))
    }

    @Test
    fun withContextRunsInPlaceOnAnotherDispatcherAndNotWhenCancelled() {
        assertEquals(3, run { withContext(EmptyCoroutineContext) { 3 } }.getOrThrow())
        val caller = Thread.currentThread()
        // Dispatchers.Default moves the block off the caller's thread, and the result still comes
        // back through the continuation.
        assertNotEquals(caller, run { withContext(Dispatchers.Default) { Thread.currentThread() } }.getOrThrow())
        val job = StandaloneCoroutine(EmptyCoroutineContext, true).apply { cancel() }
        // withContext under an already cancelled job completes with CancellationException, not the
        // block's value.
        assertEquals(CancellationException::class.java, run { withContext(job) { 1 } }.exceptionOrNull()!!.javaClass)
        // An exception thrown on another dispatcher reaches the caller's continuation with its
        // message intact.
        assertEquals("boom", run { withContext(Dispatchers.Default) { error("boom") } }.exceptionOrNull()!!.message)
    }

    @Test
    fun javaObjectTypeAndCombinedContext() {
        assertSame(java.lang.Integer::class.java, Int::class.javaObjectType)
        assertSame(String::class.java, String::class.javaObjectType)
        val job = StandaloneCoroutine(EmptyCoroutineContext, true)
        val both = CombinedContext(job, inPlace)
        assertSame(job, both[Job])
        assertSame(inPlace, both.minusKey(Job))
        // Removing a key the context does not hold returns the same instance, not a copy.
        assertSame(both, both.minusKey(object : CoroutineContext.Key<Job> {}))
        // Equality and hash code ignore the order in which the two elements were combined.
        assertEquals(CombinedContext(inPlace, job), both)
        assertEquals(both.hashCode(), CombinedContext(inPlace, job).hashCode())
        // Adding a job already present still leaves the dispatcher reachable as the continuation
        // interceptor.
        assertSame(inPlace, (CombinedContext(job, inPlace) + job)[kotlin.coroutines.ContinuationInterceptor])
    }
}
