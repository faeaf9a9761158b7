/*
 * A Runnable that shows the success message when it runs.
 */
package unnamed;

/** Tells the user that the editor's text was written to the picked file. */
public final class SaveCompleteRunnable implements Runnable {
    private final MessageActivity activity;

    public SaveCompleteRunnable(MessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showSuccess("File saved");
    }
}
