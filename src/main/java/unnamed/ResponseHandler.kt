/*
 * Shows update-server answers as dialogs.
 */
package unnamed

import android.content.Intent
import android.net.Uri
import androidx.core.content.pm.PackageInfoCompat
import com.android.volley.Response
import com.galrerel.webeditor.model.AppUpdate
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/** The update server's answers: 0 the what's-new text after an update, 1 the newest version on offer. */
class ResponseHandler<T>(private val activity: MessageActivity, private val kind: Int) : Response.Listener<T> {
    override fun onResponse(response: T) {
        // Answers that arrive after the activity starts finishing are dropped.
        if (activity.isFinishing) return
        if (kind == 0) {
            MaterialAlertDialogBuilder(activity).setTitle("What's new").setMessage(response as String)
                .setPositiveButton(android.R.string.ok, null).show()
            return
        }
        val update = response as AppUpdate
        val installed = PackageInfoCompat.getLongVersionCode(activity.packageManager.getPackageInfo(activity.packageName, 0))
        // Only a strictly higher version is offered. Example: 42 against an installed 42 shows
        // nothing.
        if (update.versionCode <= installed) return
        MaterialAlertDialogBuilder(activity)
            .setTitle("Update available: ${update.versionName}")
            .setMessage(update.releaseNotes)
            .setCancelable(!update.isForced)
            .setPositiveButton("Download") { _, _ -> activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(update.downloadUrl))) }
            .apply { if (!update.isForced) setNegativeButton("Later", null) }
            .show()
    }
}
