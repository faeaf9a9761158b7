/*
 * Replaces the whole current document with HTML that the page fetches through the Client object
 * exposed to its scripts.
 */
package unnamed

import com.galrerel.webeditor.activity.MainActivity

/** Writes the page with the bound CSS/JS into the browser. */
class BindingRunnable(private val activity: MainActivity) : Runnable {
    override fun run() = activity.runJavascript("document.open(); document.write(Client.getBindingHtml()); document.close();")
}
