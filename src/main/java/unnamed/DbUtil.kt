/*
 * Gathers static helpers callable from Java and Kotlin: closing resources without hiding an
 * earlier error, cursor column lookups, starting a coroutine block in place, version-guarded trace
 * sections, argument checks, and reads from an offline-signal SQLite store. Each store read opens
 * a cursor, takes the rows or first row it needs, and closes it before returning. queryStatistic
 * is shared by getIntStatistic and getLastSuccessfulRequestTime.
 */
package unnamed

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.os.Build
import android.os.Trace
import java.io.Closeable
import java.util.ArrayList
import java.util.Date
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

@Suppress("unused")
object DbUtil {
    /** Closes [closeable]; when [cause] is set, an error from closing is added to it as suppressed. */
    @JvmStatic
    fun closeFinally(closeable: Closeable, cause: Throwable?) {
        // With no pending error, a close failure propagates normally; otherwise it is attached to
        // cause so the original error is not lost.
        if (cause == null) {
            closeable.close()
        } else {
            try {
                closeable.close()
            } catch (closeException: Throwable) {
                cause.addSuppressed(closeException)
            }
        }
    }

    /** Looks up a column, retrying with the name in backticks if it isn't found as is. */
    @JvmStatic
    fun getColumnIndex(cursor: Cursor, name: String): Int {
        val index = cursor.getColumnIndex(name)
        if (index >= 0) {
            return index
        }
        // If neither form exists, getColumnIndexOrThrow throws IllegalArgumentException.
        return cursor.getColumnIndexOrThrow("`$name`")
    }

    /**
     * Runs [block] in the current thread and returns its result, or [COROUTINE_SUSPENDED]
     * if it suspended or still waits for children.
     */
    @JvmStatic
    fun <T, R> startUndispatchedOrReturn(
        coroutine: ScopeCoroutine<T>,
        receiver: R,
        block: suspend R.() -> T
    ): Any? {
        // The parent link is made before the block runs so the parent's cancellation can reach it.
        coroutine.initParentJob()
        val result = try {
            @Suppress("UNCHECKED_CAST")
            (block as Function2<R, Continuation<T>, Any?>).invoke(receiver, coroutine)
        } catch (e: Throwable) {
            // A throw is wrapped so it goes through makeCompletingOnce like a normal result,
            // letting the coroutine finish and notify its job.
            CompletedExceptionally(e)
        }
        if (result === COROUTINE_SUSPENDED) {
            return COROUTINE_SUSPENDED
        }
        val state = coroutine.makeCompletingOnce(result)
        // When children are still running, completion finishes later and the caller must suspend.
        if (state === COMPLETING_WAITING_CHILDREN) {
            return COROUTINE_SUSPENDED
        }
        // An exceptional outcome is rethrown to the caller instead of returned.
        if (state is CompletedExceptionally) {
            throw state.cause
        }
        return unboxState(state)
    }

    @JvmStatic
    fun getOfflineSignals(database: SQLiteDatabase): ArrayList<OfflineSignal> {
        val list = ArrayList<OfflineSignal>()
        // All rows are read, with no filter or ordering.
        val cursor = database.query(
            "offline_signal_contents", arrayOf("serialized_proto_data"), null, null,
            null, null, null
        )
        while (cursor.moveToNext()) {
            val blob = cursor.getBlob(cursor.getColumnIndexOrThrow("serialized_proto_data"))
            try {
                // A row that fails to parse is logged and skipped, so the returned list can be
                // shorter than the row count.
                list.add(OfflineSignal.parseFrom(blob))
            } catch (e: InvalidProtoException) {
                AdLog.error("Unable to deserialize proto from offline signals database:")
                AdLog.error(e.message)
            }
        }
        cursor.close()
        return list
    }

    /** Converts a time in seconds since 1904-01-01 to a [Date]. */
    @JvmStatic
    fun toDate(timestamp: Long): Date {
        // Subtracts the fixed offset to get seconds since the Unix epoch, then scales to the
        // milliseconds Date expects.
        return Date((timestamp - 2082844800L) * 1000L)
    }

    @JvmStatic
    fun checkEntryNotNull(key: Any?, value: Any?) {
        // The key is checked first, so an entry with both null is reported as a null key.
        if (key == null) {
            throw NullPointerException("null key in entry: null=$value")
        }
        if (value == null) {
            throw NullPointerException("null value in entry: $key=null")
        }
    }

    // Trace sections need API 18
    @JvmStatic
    fun beginSection(sectionName: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Trace.beginSection(sectionName)
        }
    }

    @JvmStatic
    fun checkNonnegative(value: Int, name: String): Int {
        // Zero passes; the value is returned so the check can wrap an expression.
        if (value < 0) {
            throw IllegalArgumentException("$name cannot be negative but was: $value")
        }
        return value
    }

    @JvmStatic
    fun getIntStatistic(database: SQLiteDatabase, statistic: Int): Int {
        val cursor = queryStatistic(database, statistic)
        val value: Int
        // Only the first row is read; an empty result yields 0.
        if (cursor.count > 0) {
            cursor.moveToNext()
            value = cursor.getInt(cursor.getColumnIndexOrThrow("value"))
        } else {
            value = 0
        }
        cursor.close()
        return value
    }

    @JvmStatic
    fun endSection() {
        // Must pair with beginSection; on older versions both do nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Trace.endSection()
        }
    }

    @JvmStatic
    fun getLastSuccessfulRequestTime(database: SQLiteDatabase): Long {
        // Statistic 2 falls into the else branch of queryStatistic, which selects the last
        // successful request time; no row gives 0.
        val cursor = queryStatistic(database, 2)
        val time: Long
        if (cursor.count > 0) {
            cursor.moveToNext()
            time = cursor.getLong(cursor.getColumnIndexOrThrow("value"))
        } else {
            time = 0L
        }
        cursor.close()
        return time
    }

    /** 0 selects failed requests, 1 total requests, anything else the last successful request time. */
    @JvmStatic
    fun queryStatistic(database: SQLiteDatabase, statistic: Int): Cursor {
        val columns = arrayOf("value")
        val statisticName = when (statistic) {
            0 -> "failed_requests"
            1 -> "total_requests"
            else -> "last_successful_request_time"
        }
        // Filters by statistic name through a bound argument; each call returns an open cursor the
        // caller must close.
        return database.query(
            "offline_signal_statistics", columns, "statistic_name = ?", arrayOf(statisticName),
            null, null, null
        )
    }
}
