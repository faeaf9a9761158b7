/*
 * A Volley GET request whose response body is decoded and parsed with Gson into the class it was
 * given. The result is handed to the listener on delivery.
 */
package unnamed

import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import java.nio.charset.Charset

/** A GET request whose JSON answer is parsed into [type]. */
class GsonRequest<T>(url: String, private val type: Class<T>, private val listener: Response.Listener<T>) :
    Request<T>(Method.GET, url, null) {
    override fun parseNetworkResponse(response: NetworkResponse): Response<T> = try {
        // The charset comes from the Content-Type header, with UTF-8 when the header names none.
        val json = String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8")))
        Response.success(Gson().fromJson(json, type), HttpHeaderParser.parseCacheHeaders(response))
    } catch (e: JsonSyntaxException) {
        // Only JSON syntax errors are turned into a ParseError.
        Response.error(ParseError(e))
    }

    override fun deliverResponse(response: T) = listener.onResponse(response)
}
