// Stand-in for the ad SDK's offline-signal record and the small helpers DbUtil.kt names:
// a record read from protobuf wire format, its parse error and the SDK's log.
package unnamed

import android.util.Log

class InvalidProtoException(message: String) : Exception(message)

/** A record's fields by number: varints and fixed 64- and 32-bit fields as Long, length-delimited fields as ByteArray. */
class OfflineSignal private constructor(val fields: Map<Int, Any>) {
    companion object {
        @JvmStatic
        @Throws(InvalidProtoException::class)
        fun parseFrom(data: ByteArray): OfflineSignal {
            val fields = LinkedHashMap<Int, Any>()
            var pos = 0
            fun varint(): Long {
                var result = 0L
                var shift = 0
                while (true) {
                    if (pos >= data.size || shift > 63) throw InvalidProtoException("Truncated varint")
                    val b = data[pos++].toInt()
                    result = result or ((b and 0x7f).toLong() shl shift)
                    if (b and 0x80 == 0) return result
                    shift += 7
                }
            }
            while (pos < data.size) {
                val tag = varint()
                val number = (tag ushr 3).toInt()
                if (number == 0) throw InvalidProtoException("Invalid tag 0")
                // Each field number keeps only its last value here, while protobuf's parser keeps
                // every element of a repeated field and merges repeated embedded messages; wire
                // types 3 and 4, groups, are rejected here but parsed by protobuf.
                fields[number] = when ((tag and 7).toInt()) {
                    0 -> varint()
                    1, 5 -> {
                        val size = if (tag and 7 == 1L) 8 else 4
                        if (size > data.size - pos) throw InvalidProtoException("Truncated field $number")
                        (0 until size).fold(0L) { value, i -> value or ((data[pos + i].toLong() and 0xff) shl (8 * i)) }.also { pos += size }
                    }
                    2 -> {
                        val length = varint()
                        if (length < 0 || length > data.size - pos) throw InvalidProtoException("Truncated field $number")
                        data.copyOfRange(pos, pos + length.toInt()).also { pos += length.toInt() }
                    }
                    else -> throw InvalidProtoException("Unsupported wire type in field $number")
                }
            }
            return OfflineSignal(fields)
        }
    }
}

object AdLog {
    @JvmStatic
    fun error(message: String?) {
        Log.e("Ads", message ?: "")
    }

    @JvmStatic
    fun error(message: String, error: Throwable) {
        Log.e("Ads", message, error)
    }
}
