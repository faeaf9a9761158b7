/*
 * Robolectric tests for MainActivity's page tools: the about screen, script injection, cookies,
 * downloads, runtime permissions, fullscreen video, file choosing and links to other apps. Each
 * test starts a new activity through AppHost and calls the WebView's chrome and view clients
 * directly. The outcome is read from shadows, toasts and the latest dialog. Permission flows come
 * in two steps: the first call only requests the permission, and the page hears the answer after
 * onRequestPermissionsResult.
 */
package com.galrerel.webeditor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.*;
import android.webkit.*;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;

import com.galrerel.webeditor.activity.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.*;

import unnamed.*;

@RunWith(RobolectricTestRunner.class)
public class PageToolsTest {
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;

    private static MainActivity main() {
        return AppHost.start(MainActivity.class, null).get();
    }

    private static WebChromeClient chrome(MainActivity main) {
        return shadowOf(main.getBinding().webView).getWebChromeClient();
    }

    /**
     * Returns the view placed in the AlertDialog's custom panel, where the dialog's own layout
     * sits.
     */
    private static View custom(AlertDialog dialog) {
        return ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
    }

    @Test
    public void aboutIsBoundAndItsButtonsOpenTheStoreAndPrivacyPages() {
        AboutActivity about = AppHost.start(AboutActivity.class, null).get();
        // The bound layout is the first child of the content frame. Its second and third children
        // are the store and privacy buttons.
        ViewGroup root = (ViewGroup) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(DataBindingUtil.getBinding(root) instanceof AboutBinding);
        root.getChildAt(1).performClick();
        assertEquals("market://details?id=com.example.webeditor", shadowOf(about).getNextStartedActivity().getDataString());
        root.getChildAt(2).performClick();
        assertEquals("https://webeditor.example/privacy.html", shadowOf(about).getNextStartedActivity().getDataString());
        about.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(about.isFinishing());
    }

    @Test
    public void injectRunsTheTypedScriptAndNothingWhenEmpty() {
        MainActivity main = main();
        // Each pass opens a new inject dialog. The empty entry is tried before "alert(1)", which
        // must be the last script evaluated.
        for (String script : new String[] {"", "alert(1)"}) {
            main.onOptionsItemSelected(new RoboMenuItem(R.id.injectJavaScript));
            ShadowLooper.idleMainLooper();
            // The dialog is taken from the first fragment in the manager, after the looper has run
            // the fragment transaction.
            AlertDialog dialog = (AlertDialog) ((InjectFragment) main.getSupportFragmentManager().getFragments().get(0)).getDialog();
            ((EditText) ((ViewGroup) custom(dialog)).getChildAt(0)).setText(script);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
        assertEquals("alert(1)", shadowOf(main.getBinding().webView).getLastEvaluatedJavascript());
    }

    @Test
    public void cookiesDialogShowsAndSavesThePagesCookies() {
        MainActivity main = main();
        String url = main.getBinding().webView.getUrl();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.manageCookies));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText text = (EditText) custom(dialog);
        assertEquals("No cookies yet! You can set them manually though!", text.getHint().toString());
        // Both pairs typed on one line must end up stored for the current page URL.
        text.setText("a=1; b=2");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        String cookies = CookieManager.getInstance().getCookie(url);
        assertTrue(cookies, cookies.contains("a=1") && cookies.contains("b=2"));
    }

    @Test
    public void downloadsAreQueuedOrRefused() {
        MainActivity main = main();
        // An https URL is queued with DownloadManager; request 0 is the first one enqueued.
        main.onDownloadStart("https://example.com/f.zip", "Agent/1", "attachment; filename=f.zip", "application/zip", 10);
        DownloadManager downloads = (DownloadManager) main.getSystemService(Activity.DOWNLOAD_SERVICE);
        assertEquals("https://example.com/f.zip", shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
        assertEquals("Download started", ShadowToast.getTextOfLatestToast());
        // An ftp URL is refused with a toast instead of being queued.
        main.onDownloadStart("ftp://example.com/f.zip", "Agent/1", "", "application/zip", 10);
        assertEquals("Can't download this URL", ShadowToast.getTextOfLatestToast());
        // A denied result for request code 2, the storage permission, only shows a toast.
        main.onRequestPermissionsResult(2, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("Permission not granted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void locationAndCameraRequestsAskThenAnswerThePage() {
        MainActivity main = main();
        boolean[] allowed = {false};
        // The geolocation callback stays unanswered until the location permission result arrives
        // with request code 1.
        chrome(main).onGeolocationPermissionsShowPrompt("https://map.example", (origin, allow, retain) -> allowed[0] = allow);
        assertFalse(allowed[0]);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        main.onRequestPermissionsResult(1, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {GRANTED});
        assertTrue(allowed[0]);

        main = main();
        // granted holds what the request received: null before any answer, and an empty array
        // after a deny.
        String[][] granted = {null};
        PermissionRequest request = new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse("https://cam.example"); }
            public String[] getResources() { return new String[] {PermissionRequest.RESOURCE_VIDEO_CAPTURE}; }
            public void grant(String[] resources) { granted[0] = resources; }
            public void deny() { granted[0] = new String[0]; }
        };
        // Declining the dialog denies the page without asking for any permission.
        chrome(main).onPermissionRequest(request);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertArrayEquals(new String[0], granted[0]);
        // Accepting asks for the camera permission. The page receives its own resource list only
        // when the result for request code 9 comes in.
        chrome(main).onPermissionRequest(request);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        main.onRequestPermissionsResult(9, new String[0], new int[0]);
        assertArrayEquals(request.getResources(), granted[0]);
    }

    @Test
    public void fullscreenVideoFileChooserAndOtherAppLinks() {
        MainActivity main = main();
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        View video = new View(main);
        chrome(main).onShowCustomView(video, () -> { });
        // The video view is added on top of the decor view and removed again when hidden.
        assertEquals(video, decor.getChildAt(decor.getChildCount() - 1));
        chrome(main).onHideCustomView();
        assertEquals(-1, decor.indexOfChild(video));

        chrome(main).onShowFileChooser(main.getBinding().webView, value -> { }, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[] {"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        });
        // The intent from createIntent is started for a result under request code 3.
        org.robolectric.shadows.ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.getAction());
        assertEquals(3, chooser.requestCode);

        // checkActivities(true) makes starting an intent with no matching activity fail, so the
        // last link reaches the no-app toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        WebView view = main.getBinding().webView;
        // Web links stay in the WebView (false), while intent: links are taken over by the app
        // (true), even when nothing can handle them.
        assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://example.com/"));
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "intent:#Intent;Q.a=b;end"));
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "intent:#Intent;action=example.NONE;end"));
        assertEquals("No apps that can handle this action!", ShadowToast.getTextOfLatestToast());
    }
}
