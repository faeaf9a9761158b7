/*
 * Dialog that runs a typed script in a WebView.
 */
package unnamed

import android.app.Dialog
import android.os.Bundle
import android.webkit.WebView
import androidx.fragment.app.DialogFragment
import com.galrerel.webeditor.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.lang.ref.WeakReference

/** Runs a typed script in the page's WebView. */
class InjectFragment : DialogFragment() {
    /**
     * The reference is weak, so the dialog does not keep the WebView alive. If the reference is
     * unset or has been cleared, Run does nothing.
     */
    var webView: WeakReference<WebView>? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val binding = JavascriptDialogBinding.inflate(layoutInflater)
        return MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.inject_javascript)
            .setView(binding.root)
            .setPositiveButton(R.string.run) { _, _ ->
                val script = binding.script.text.toString()
                // Blank input is skipped, and the script's result is discarded.
                if (script.isNotBlank()) webView?.get()?.evaluateJavascript(script, null)
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }
}
