// Stand-in for the mobile-ads SDK's internals that TaggedHandler, AdDiagnostics and
// com.google.android.gms.ads.c name: the interfaces TaggedHandler implements, ad sessions,
// listeners, executors, flags, signal loading, timeouts, adapters, diagnostics and video callbacks.
package unnamed

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.os.RemoteException
import android.view.MotionEvent
import android.view.View
import com.google.android.gms.internal.ads.FutureResult
import com.google.android.gms.internal.ads.LoadRequest
import com.google.android.gms.internal.ads.LoadedAd
import org.json.JSONObject
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.regex.Pattern

interface ScoreProvider { fun score(src: Any): Int }
interface DatabaseFunction { fun apply(arg: Any): Any? }
interface ListenerAction { fun dispatch(listener: Any) }
interface AsyncFunction { fun requestAd(request: LoadRequest): PendingResult }
interface JsonSource { fun getJsonPayload(): JSONObject? }
interface PayloadSource { fun toJson(): JSONObject? }
interface SignalSource { fun describeView(view: View): JSONObject? }
interface TouchObserver { fun onTouch(touchEvent: MotionEvent) }
interface AdapterFactory { fun createAdapter(request: AdapterRequest): AdapterResult }
interface BundleWriter { fun writeToBundle(target: ExtrasTarget) }
interface RewardedShowable {
    @Throws(ShowException::class)
    fun showRewardedVideo(immersive: Boolean, context: android.content.Context, callback: ShowCallback)
}
interface ResultCallback { fun updateTimeout(src: Any) }
interface EventSink { fun onError(error: Throwable) }
interface OptionsApplier { fun applyTo(target: OptionsTarget) }
interface VideoEventListener { fun notifyVideoMediaView() }
interface ViewProcessor { fun collectVisibleViews(root: View, info: JSONObject, imp: ViewProcessorCallback, view: Boolean) }
interface ViewProcessorCallback

/** Visits window roots for a processor, recording them in order. */
class ViewTreeWalker : ViewProcessorCallback {
    @JvmField val visited = ArrayList<View>()

    fun visit(root: View, processor: ViewProcessor, info: JSONObject) {
        visited.add(root)
        info.put("visited", visited.size)
    }
}

/** An ad shown in a view. */
class AdSession(private val view: View?) {
    fun getView(): View? = view
}

/** The ad sessions that are live now. */
class SessionRegistry {
    private val sessions = ArrayList<AdSession>()
    fun getSessions(): Collection<AdSession> = sessions
    fun add(session: AdSession) = sessions.add(session)

    companion object {
        @JvmField var instance: SessionRegistry? = null
    }
}

/** A record whose serialized form the offline-signal table keeps. */
class StoredRecord(@JvmField val data: ByteArray)

object RecordStore {
    @JvmStatic
    fun save(database: SQLiteDatabase, record: StoredRecord) {
        database.insertOrThrow("offline_signal_contents", null, ContentValues().apply { put("serialized_proto_data", record.data) })
    }
}

interface TaskExecutor : Executor
class ExecutorWrapper(@JvmField val executor: Executor) : TaskExecutor {
    override fun execute(command: Runnable) = executor.execute(command)
}

object AdExecutors {
    @JvmField val background: TaskExecutor = ExecutorWrapper(Executors.newSingleThreadExecutor { Thread(it, "AdBackground").apply { isDaemon = true } })
    @JvmField val direct: TaskExecutor = ExecutorWrapper(Executor { it.run() })
}

interface TaskSource
interface ContentSource
interface ListenerTarget { fun onTask(source: TaskSource) }

/** Hands a handler's task source to a listener on the background executor. */
class ListenerTask(private val handler: TaggedHandler, private val target: ListenerTarget) : Runnable {
    override fun run() = target.onTask(handler.value as TaskSource)
}

class AdResponse(@JvmField val payload: String, @JvmField val config: Any)
class AdResponseHolder(@JvmField val response: AdResponse)
class LoadResult(@JvmField val response: AdResponse)
class ResponseConfig(@JvmField val count: Int, @JvmField val timeMillis: Long)

interface LoadListener { fun onLoaded(ad: LoadedAd) }
interface AppEventReceiver { fun onAppEvent(name: String, data: String) }
interface FailureListener { fun onFailure(error: AdErrorParcel) }
interface ItemSource
class Item(@JvmField val first: String, @JvmField val second: Any?) : ItemSource
class ItemParcel(@JvmField val first: String, @JvmField val second: Any?)
interface ItemListener { fun onItem(item: ItemParcel) }

/** A listener entry; a released one gets no more calls. */
class ListenerEntry(@JvmField val listener: Any) {
    @JvmField var released = false
}

open class PendingResult
class LoadError(@JvmField val code: Int)

/** Loads signals once: state 1 ready, 3 loading, 4 done; any other state can't load. */
class SignalLoader(@JvmField var state: Int) {
    @JvmField val lock = Any()
    @JvmField var started = false
    @JvmField var requestId: String? = null
    @JvmField val timer = Timer()
    @JvmField val future = FutureResult()

    class Timer {
        var startedAt = -1L
            private set
        var stoppedAt = -1L
            private set

        fun start() { startedAt = System.currentTimeMillis() }
        fun stop() { stoppedAt = System.currentTimeMillis() }
    }
}

/** Ends a signal load once its future is set. */
class LoadCompletion(private val loader: SignalLoader) : Runnable {
    override fun run() = synchronized(loader.lock) {
        loader.timer.stop()
        loader.state = 4
    }
}

class Flag<T>(@JvmField val name: String, @JvmField val defaultValue: T)

object Flags {
    @JvmField val TIMEOUT_TRACKING = Flag("timeout_tracking", true)
}

class FlagStore {
    @JvmField val values: MutableMap<Flag<*>, Boolean> = HashMap(mapOf(Flags.TIMEOUT_TRACKING to Flags.TIMEOUT_TRACKING.defaultValue))

    companion object {
        @JvmField var instance = FlagStore()
    }
}

/** The latest request timeout count and time; each is written under its own lock. */
class TimeoutTracker {
    @JvmField val countLock = Any()
    @JvmField val timeLock = Any()
    @JvmField var count = 0
    @JvmField var timeMillis = 0L
}

class TimeoutMonitor(@JvmField val tracker: TimeoutTracker) {
    companion object {
        @JvmField val ERROR_PATTERN: Pattern = Pattern.compile("Request timed out after (\\d+) retries")
    }
}

class AdapterRequest(@JvmField val name: String)
class AdapterResult(@JvmField val name: String, @JvmField val adapter: Any?)
class AdapterHolder(@JvmField val adapter: Any)
interface ShowCallback
class AdapterException(cause: Throwable) : Exception(cause)
class ShowException(cause: Throwable?) : Exception(cause)

class RewardedAdapter(@JvmField val delegate: Delegate) {
    var immersiveMode = false

    interface Delegate {
        fun show()
    }
}

class AdOptions(@JvmField val startMuted: Boolean) : ContentSource
interface OptionsTarget { fun apply(options: AdOptions) }
interface ExtrasTarget { fun putExtras(extras: Bundle) }

/** A video's events are recorded through its tracker's delegate. */
class VideoTracker(@JvmField val delegate: Delegate) {
    interface Delegate {
        fun record(event: String)
    }
}

class VideoController(@JvmField val tracker: VideoTracker?)

/** The remote video controller that takes the app's lifecycle callbacks. */
abstract class RemoteVideoController {
    @Throws(RemoteException::class)
    abstract fun setVideoLifecycleCallbacks(callbacks: VideoLifecycleWrapper)
}

class VideoLifecycleWrapper(@JvmField val callbacks: com.google.android.gms.ads.VideoController.VideoLifecycleCallbacks)

/** An error as the SDK reports it, and as the app sees it. */
class AdErrorParcel(@JvmField val code: Int, @JvmField val message: String, @JvmField val domain: String) {
    fun toAdError() = AdErrorInfo(code, message, domain)
}

class AdErrorInfo(@JvmField val code: Int, @JvmField val message: String, @JvmField val domain: String) {
    fun toJson(): JSONObject = JSONObject().put("Code", code).put("Message", message).put("Domain", domain)
}

class AdapterResponse(
    @JvmField val adapterName: String,
    @JvmField val latency: Long,
    @JvmField val credentials: Bundle,
    @JvmField val error: AdErrorParcel?
)

/** Capacity for a hash map that holds the expected number of entries without rehashing. */
object MapSizing {
    @JvmStatic
    fun capacityFor(expectedSize: Int): Int = when {
        expectedSize < 3 -> DbUtil.checkNonnegative(expectedSize, "expectedSize") + 1
        expectedSize < 1 shl 30 -> (expectedSize / 0.75f + 1.0f).toInt()
        else -> Int.MAX_VALUE
    }
}
