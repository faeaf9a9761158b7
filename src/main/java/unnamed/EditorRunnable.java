/*
 * Runnable whose behaviour depends on the kind it was built with.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.galrerel.webeditor.activity.EditorActivity;

/** UI work posted by the editor page: 0 returns the applied text to the caller, 1 hides the progress bar. */
public final class EditorRunnable implements Runnable {
    private final EditorActivity activity;
    private final int kind;

    public EditorRunnable(EditorActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Every kind other than 1 takes the result path below.
        if (kind == 1) {
            activity.getBinding().progressBar.setVisibility(View.GONE);
            return;
        }
        Intent request = activity.getIntent();
        // If no method was chosen, the result carries 0.
        Intent result = new Intent().putExtra("apply_method", request.getIntExtra("apply_method", 0));
        float[] splitPositions = request.getFloatArrayExtra("splitPositions");
        // Split positions are copied into the result only when the request carried them.
        if (splitPositions != null) {
            result.putExtra("splitPositions", splitPositions);
        }
        activity.setResult(Activity.RESULT_OK, result);
        activity.finish();
    }
}
