/*
 * Rebuilds the address suggestions after every edit. It takes the entries of the WebView's
 * back/forward list, keeps the URLs that contain the typed text, drops repeats and then refilters
 * the adapter.
 */
package unnamed

import android.text.Editable
import android.text.TextWatcher
import com.galrerel.webeditor.activity.MainActivity

/** While text is typed, offers the visited addresses of this WebView that contain it. */
class AddressWatcher(private val activity: MainActivity) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        val text = s?.toString().orEmpty()
        val history = activity.binding.webView.copyBackForwardList()
        // Empty text matches nothing, so clearing the field also clears the suggestions. Repeats
        // keep their first position in history order.
        val matches = (0 until history.size).mapNotNull { history.getItemAtIndex(it)?.url }
            .filter { text.isNotEmpty() && it.contains(text) }.distinct()
        activity.addressAdapter.apply {
            clear()
            addAll(matches)
            // The field's own filtering may have started before these were added; run it again.
            filter.filter(text)
        }
    }
}
