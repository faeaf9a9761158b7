package unnamed

import android.os.Build
import android.os.Handler
import android.os.Looper

object HandlerFactory {
    /**
     * Built when the object is first used. A failure leaves it null instead of failing class
     * initialization.
     */
    init {
        // Dispatcher on the main looper, or null if it can't be created
        @Suppress("UNUSED_VARIABLE")
        val mainDispatcher: HandlerDispatcher? = runCatching {
            HandlerContext(createHandler(Looper.getMainLooper(), true), null, false)
        }.getOrNull()
    }

    /**
     * Creates a handler for [looper]. When [async] is set, it is made asynchronous through
     * [Handler.createAsync] on API 28 and above, or through the hidden constructor before that.
     */
    @JvmStatic
    fun createHandler(looper: Looper, async: Boolean): Handler {
        if (!async) {
            return Handler(looper)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // createAsync is static, so it is invoked with a null receiver.
            return Handler::class.java.getDeclaredMethod(
                "createAsync", Looper::class.java
            ).invoke(null, looper) as Handler
        }

        try {
            // Uses the (Looper, Callback, boolean) constructor with async set to true.
            return Handler::class.java.getDeclaredConstructor(
                Looper::class.java,
                Handler.Callback::class.java,
                Boolean::class.java
            ).newInstance(looper, null, true)
        } catch (e: NoSuchMethodException) {
            // ignore exception
            return Handler(looper)
        }
    }
}
