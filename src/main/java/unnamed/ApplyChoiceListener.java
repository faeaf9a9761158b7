/*
 * Handles a pick in the apply-method dialog.
 */
package unnamed;

import android.content.DialogInterface;

import com.galrerel.webeditor.activity.EditorActivity;

/** Keeps the chosen apply method for the result and hands the editor's text to Client.apply. */
public final class ApplyChoiceListener implements DialogInterface.OnClickListener {
    private final EditorActivity activity;

    public ApplyChoiceListener(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The choice is stored in the activity's own intent, where EditorRunnable reads it back
        // when it builds the result. It is stored before the script runs, so it is already there
        // when the result is built.
        activity.getIntent().putExtra("apply_method", which);
        dialog.dismiss();
        ThemeUtils.runScript(activity.getBinding().webView, "apply()");
    }
}
