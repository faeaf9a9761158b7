/*
 * Splits the dialog's text on semicolons and sets each part as a cookie for the current URL.
 */
package unnamed

import android.content.DialogInterface
import android.webkit.CookieManager
import android.widget.EditText
import com.galrerel.webeditor.activity.MainActivity

/** Sets each name=value pair of the cookies dialog for the page's address. */
class CookieSaveListener(private val activity: MainActivity, private val editText: EditText) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // When no page is loaded there is no URL, and nothing is set.
        val url = activity.binding.webView.url ?: return
        val cookieManager = CookieManager.getInstance()
        // Example: "a=1; ;b=2" yields "a=1" and "b=2"; the blank part is dropped.
        editText.text.split(';').map { it.trim() }.filter { it.isNotEmpty() }.forEach { cookieManager.setCookie(url, it) }
        // Flushing writes the cookies to persistent storage.
        cookieManager.flush()
    }
}
