// Stand-in for the media player's internals that TaggedHandler names: track formats, codec
// queries and the byte reader that parses caption descriptors.
package unnamed

import java.nio.charset.Charset
import java.util.regex.Pattern

class TrackFormatBuilder {
    @JvmField var mimeType: String? = null
    @JvmField var language: String? = null
    @JvmField var accessibilityChannel = -1
    @JvmField var initializationData: List<ByteArray>? = null
}

class TrackFormat(builder: TrackFormatBuilder) {
    @JvmField val mimeType = builder.mimeType
    @JvmField val language = builder.language
    @JvmField val accessibilityChannel = builder.accessibilityChannel
    @JvmField val initializationData = builder.initializationData
}

/** A stream's caption formats, used until its packets list their own. */
class StreamConfig : ArrayList<TrackFormat>()

class CodecQueryException(message: String) : Exception(message)

/** A decoder and the MIME types it decodes. */
class CodecInfo(private vararg val mimeTypes: String) {
    @Throws(CodecQueryException::class)
    fun supports(format: TrackFormat): Boolean {
        val mimeType = format.mimeType ?: throw CodecQueryException("Format has no MIME type")
        return mimeType in mimeTypes
    }
}

object CodecLookup {
    /** A codec profile string such as "avc1.64001F". */
    @JvmField val CODEC_PATTERN: Pattern = Pattern.compile("^\\D?(\\d+)$")
}

/** Reads bytes from [data] starting at [position]; [charset] is the default for strings. */
class ByteReader(private val data: ByteArray, private var position: Int, charset: Charset?) {
    private val charset = charset ?: Charsets.UTF_8

    fun bytesLeft() = data.size - position
    fun getPosition() = position

    fun setPosition(newPosition: Int) {
        require(newPosition in 0..data.size) { "Position $newPosition outside 0..${data.size}" }
        position = newPosition
    }

    fun readUnsignedByte(): Int {
        if (position >= data.size) throw IndexOutOfBoundsException("No byte left at $position")
        return data[position++].toInt() and 0xFF
    }

    fun skipBytes(count: Int) = setPosition(position + count)

    fun readString(length: Int, charset: Charset = this.charset): String {
        val end = position + length
        if (end > data.size) throw IndexOutOfBoundsException("String of $length bytes past the end")
        return String(data, position, length, charset).also { position = end }
    }
}
