/*
 * Robolectric tests for the HTML editing flow between MainActivity and EditorActivity. Page source
 * travels through static HtmlStore fields and the "Client" JavaScript bridge. Results return to
 * MainActivity by request code: 4 for a full-page save, 5 for a split edit of one element, and 7
 * for bound CSS and JS. The editor itself uses 1 and 2 for its save and open document pickers.
 * Bridge calls that change views are followed by idling the main looper, so their posted work
 * completes before any check.
 */
package com.galrerel.webeditor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.net.Uri;
import android.view.View;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Lifecycle;

import com.galrerel.webeditor.activity.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import unnamed.*;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    private static ShadowWebView web(EditorActivity editor) {
        return shadowOf(editor.getBinding().webView);
    }

    /**
     * The bridge is registered under the name "Client", the same name the page scripts in these
     * tests call.
     */
    private static EditorActivity.JsBridge client(EditorActivity editor) {
        return (EditorActivity.JsBridge) web(editor).getJavascriptInterface("Client");
    }

    private static File file(String name, String text) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void editSendsThePageButTheUnsignedAppOpensNoEditor() {
        MainActivity main = AppHost.start(MainActivity.class, null).get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.edit));
        // The page is serialized inside the WebView and sent back through Client.edit. Calling the
        // bridge directly plays the page's part.
        assertEquals("Client.edit(new XMLSerializer().serializeToString(document))", shadowOf(main.getBinding().webView).getLastEvaluatedJavascript());
        main.new JsBridge().edit("<p>page</p>");
        assertEquals("<p>page</p>", HtmlStore.editHtml);
        // The HTML is stored, but MainActivity starts no editor activity here.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void editorLoadsItsPageGivesTheSourceUnescapedAndSendsCommands() {
        // Stored source is unescaped exactly once. &lt; and &gt; become brackets and &amp;lt;
        // becomes &lt;, giving <b>a &lt; b</b>.
        HtmlStore.editHtml = "&lt;b&gt;a &amp;lt; b&lt;/b&gt;";
        ActivityController<EditorActivity> controller = AppHost.start(EditorActivity.class, null);
        EditorActivity editor = controller.get();
        assertEquals("file:///android_asset/webeditor/editor.html", web(editor).getLastLoadedUrl());
        assertEquals("<b>a &lt; b</b>", client(editor).getHtml());
        // Idling lets the hide reach the progress bar before it is checked.
        client(editor).hideProgress();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, editor.getBinding().progressBar.getVisibility());
        // Each menu id maps to the editor command at the same index. Items are built checkable
        // because wrap_lines toggles.
        String[] expected = {"editor.execCommand('undo')", "editor.execCommand('redo')", "editor.execCommand('findPersistent')", "editor.setOption(\"lineWrapping\", true)"};
        int[] items = {R.id.undo, R.id.redo, R.id.search, R.id.wrap_lines};
        for (int i = 0; i < items.length; i++) {
            editor.onOptionsItemSelected(new RoboMenuItem(items[i]).setCheckable(true));
            assertEquals(expected[i], web(editor).getLastEvaluatedJavascript());
        }
        editor.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void saveAppliesTheTextAndReturnsTheChosenMethod() {
        EditorActivity editor = AppHost.start(EditorActivity.class, null).get();
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.save));
        // Position 1 of the save dialog's list is clicked. The editor then asks its page to run
        // apply(), and the page answers through Client.apply.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(list, 1, 1);
        assertEquals("apply()", web(editor).getLastEvaluatedJavascript());
        client(editor).apply("<p>new</p>");
        ShadowLooper.idleMainLooper();
        assertEquals("<p>new</p>", HtmlStore.editHtml);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // The clicked list position is returned as apply_method, so position 1 gives 1.
        assertEquals(1, shadowOf(editor).getResultIntent().getIntExtra("apply_method", -1));
        assertTrue(editor.isFinishing());

        MainActivity main = AppHost.start(MainActivity.class, null).get();
        ShadowWebView page = shadowOf(main.getBinding().webView);
        // Request code 4 with method 0 replaces only the html element's innerHTML, while method 1
        // rewrites the whole document with document.write.
        AppHost.deliverResult(main, 4, Activity.RESULT_OK, new Intent().putExtra("apply_method", 0));
        assertEquals("document.querySelector('html').innerHTML = Client.getHtml()", page.getLastEvaluatedJavascript());
        AppHost.deliverResult(main, 4, Activity.RESULT_OK, new Intent().putExtra("apply_method", 1));
        assertEquals("document.open(); document.write(Client.getHtml()); document.close();", page.getLastEvaluatedJavascript());
    }

    @Test
    public void splitEditStoresTheElementAndReplacesItInThePage() {
        float[] positions = {1f, 2f, 3f, 4f};
        HtmlStore.splitHtml = "&lt;i&gt;x&lt;/i&gt;";
        // Starting with a splitPositions extra makes the editor show the split HTML instead of the
        // full page.
        EditorActivity editor = AppHost.start(EditorActivity.class, new Intent().putExtra("splitPositions", positions)).get();
        assertEquals("<i>x</i>", client(editor).getHtml());
        client(editor).apply("<i>y</i>");
        ShadowLooper.idleMainLooper();
        assertEquals("<i>y</i>", HtmlStore.splitHtml);
        Intent result = shadowOf(editor).getResultIntent();
        // The positions come back unchanged in the result, so the main page can find the same
        // element again.
        assertEquals(4f, result.getFloatArrayExtra("splitPositions")[3], 0f);

        MainActivity main = AppHost.start(MainActivity.class, null).get();
        main.new JsBridge().onSplitEdit("<i>x</i>", positions);
        assertEquals(EditorActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        AppHost.deliverResult(main, 5, Activity.RESULT_OK, result);
        // With positions {1, 2, 3, 4}, the element is looked up at 1.0 × innerWidth/3.0 and 2.0 ×
        // innerHeight/4.0. The stored point is thus rescaled by the third and fourth values to the
        // page's current size.
        assertEquals("document.elementFromPoint(1.0 * (window.innerWidth/3.0), 2.0 * (window.innerHeight/4.0)).innerHTML= Client.getSplitHtml()",
                shadowOf(main.getBinding().webView).getLastEvaluatedJavascript());
    }

    @Test
    public void saveAsFileWritesTheTextThroughTheContentResolver() throws Exception {
        EditorActivity editor = AppHost.start(EditorActivity.class, null).get();
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.save_as_file));
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, shadowOf(editor).getNextStartedActivity().getAction());
        // A cancelled picker result changes nothing: no script runs and the editor page stays
        // loaded.
        AppHost.deliverResult(editor, 1, Activity.RESULT_CANCELED, null);
        assertEquals("file:///android_asset/webeditor/editor.html", web(editor).getLastLoadedUrl());
        assertNull(web(editor).getLastEvaluatedJavascript());
        File target = file("saved.html", "");
        AppHost.deliverResult(editor, 1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(target)));
        // The chosen Uri is passed into the page inside a JavaScript template literal. The page
        // returns its text through Client.saveToFile, which writes it through the content
        // resolver.
        assertEquals("saveToFile(`" + Uri.fromFile(target) + "`)", web(editor).getLastEvaluatedJavascript());
        client(editor).saveToFile("<p>saved</p>", Uri.fromFile(target).toString());
        ShadowLooper.idleMainLooper();
        assertEquals("<p>saved</p>", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
        assertEquals("File saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void replaceByFileLoadsTheFileIntoTheEditor() throws Exception {
        EditorActivity editor = AppHost.start(EditorActivity.class, null).get();
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.replace_by_file));
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, shadowOf(editor).getNextStartedActivity().getAction());
        AppHost.deliverResult(editor, 2, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file("in.html", "<h1>file</h1>"))));
        // The file's text becomes the binding HTML, which the editor then loads with setValue.
        assertEquals("<h1>file</h1>", client(editor).getBindingHtml());
        assertEquals("editor.setValue(Client.getBindingHtml())", web(editor).getLastEvaluatedJavascript());
        assertEquals("Contents successfully replaced", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bindPutsStylesInTheHeadAndScriptsInTheBody() throws Exception {
        MainActivity main = AppHost.start(MainActivity.class, null).get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.bindCssJs));
        Intent picker = shadowOf(main).getNextStartedActivity();
        // CSS is the first of the picker's allowed MIME types.
        assertEquals("text/css", picker.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)[0]);
        Intent picked = new Intent();
        // Two picked files, a stylesheet and a script, arrive as one ClipData under request code
        // 7.
        ClipData clip = new ClipData("files", new String[] {"text/css", "text/javascript"}, new ClipData.Item(Uri.fromFile(file("a.css", "p{}"))));
        clip.addItem(new ClipData.Item(Uri.fromFile(file("b.js", "go()"))));
        picked.setClipData(clip);
        AppHost.deliverResult(main, 7, Activity.RESULT_OK, picked);
        ShadowWebView page = shadowOf(main.getBinding().webView);
        assertEquals("Client.bind(new XMLSerializer().serializeToString(document))", page.getLastEvaluatedJavascript());
        main.new JsBridge().bind("<html><head></head><body><p>x</p></body></html>");
        ShadowLooper.idleMainLooper();
        // Whitespace is stripped, so the check depends only on which element each file's text
        // lands in.
        String bound = main.new JsBridge().getBindingHtml().replaceAll("\\s+", "");
        assertTrue(bound, bound.contains("<head><style>p{}</style></head><body><p>x</p><script>go()</script></body>"));
        // The merged document replaces the page through document.write.
        assertEquals("document.open(); document.write(Client.getBindingHtml()); document.close();", page.getLastEvaluatedJavascript());
    }

    @Test
    public void editorShowsABannerThatFollowsTheLifecycleUnlessVip() {
        ActivityController<EditorActivity> controller = AppHost.start(EditorActivity.class, null);
        LinearLayout adLayout = controller.get().getBinding().adLayout;
        AdView banner = (AdView) adLayout.getChildAt(0);
        // The banner's manager records its last lifecycle state, so each controller step can be
        // checked.
        AdManager manager = banner.client.adManager;
        controller.pause();
        assertEquals("paused", manager.state);
        controller.resume();
        assertEquals("resumed", manager.state);
        controller.pause().stop().destroy();
        assertEquals("destroyed", manager.state);

        // vipActive is static and shared by every test, so it is reset in finally even if the
        // assertion fails.
        AppState.vipActive = true;
        try {
            assertEquals(0, AppHost.start(EditorActivity.class, null).get().getBinding().adLayout.getChildCount());
        } finally {
            AppState.vipActive = false;
        }
    }

    @Test
    public void bannerHeightFollowsTheWidthBands() {
        // Each qualifier sets the screen width and height in dp. Widths from 320 to 700 give
        // heights from 50 to 87. The last two rows show that a short screen gets a lower height
        // than its width alone would give.
        String[] screens = {"w320dp-h640dp", "w480dp-h800dp", "w560dp-h800dp", "w640dp-h900dp", "w700dp-h1000dp", "w800dp-h400dp", "w411dp-h300dp"};
        int[] heights = {50, 68, 72, 81, 87, 60, 50};
        for (int i = 0; i < screens.length; i++) {
            RuntimeEnvironment.setQualifiers(screens[i]);
            // A new editor is started for each qualifier, so every banner is sized for that
            // screen.
            EditorActivity editor = AppHost.start(EditorActivity.class, null).get();
            AdSize size = ((AdView) editor.getBinding().adLayout.getChildAt(0)).adSize;
            assertEquals(screens[i], heights[i], size.height);
            assertTrue(size.adaptive);
        }
    }
}
