/*
 * Updates the visual-edit menu check from a script result.
 */
package unnamed

import android.view.Menu
import android.webkit.ValueCallback
import com.galrerel.webeditor.R

/** Checks the visual-edit item while the page reports document.designMode "on". */
class DesignModeCallback(private val menu: Menu) : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
        // evaluateJavascript returns a JSON-encoded value, so the string on arrives wrapped in
        // quotes. Any other value, including null, unchecks the item.
        menu.findItem(R.id.visualEdit)?.isChecked = value == "\"on\""
    }
}
