/*
 * Hosts an HTML code editor page, loaded from the app's assets into a WebView, and trades text
 * with it through a JavaScript interface named "Client". Native code drives the page by running
 * script strings through ThemeUtils.runScript for undo, redo, search, wrapping and replacing the
 * content. The page calls JsBridge to read the starting HTML, return edited text, report that
 * loading is done and write files. The shared text lives in static HtmlStore fields. Whether
 * editHtml or splitHtml is used depends on whether the launching intent carries a "splitPositions"
 * float array. Ads load only when AppState.vipActive is false.
 */
package com.galrerel.webeditor.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.lifecycle.LifecycleRegistry;
import androidx.viewbinding.ViewBindings;

import com.galrerel.webeditor.AdsInflater;
import com.galrerel.webeditor.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import unnamed.AppState;
import unnamed.ApplyChoiceListener;
import unnamed.DbUtil;
import unnamed.EditorBinding;
import unnamed.EditorRunnable;
import unnamed.HtmlStore;
import unnamed.MessageActivity;
import unnamed.SaveCompleteRunnable;
import unnamed.ThemeUtils;

public final class EditorActivity extends MessageActivity {
    public static final int defaultCode = 0;
    /**
     * Inflated on the first getBinding call. onCreate's setContentView makes that call, so the
     * views exist before anything else touches them.
     */
    public final Lazy bindingLazy;
    public final int replaceRequestCode;
    public final int saveRequestCode;

    public EditorActivity() {
        // id is updated before each lookup. When a required child is missing, the exception names
        // it: if progressBar is absent, id is still R.id.progressBar and the message reports that
        // name.
        this.bindingLazy = LazyKt.lazy(new Function0() {
            public final Object invoke() {
                int id;
                View inflate = getLayoutInflater().inflate(R.layout.activity_editor, null, false);
                id = R.id.adLayout;
                LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(inflate, R.id.adLayout);
                if (linearLayout != null) {
                    id = R.id.progressBar;
                    ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(inflate, R.id.progressBar);
                    if (progressBar != null) {
                        id = R.id.webView;
                        WebView webView = (WebView) ViewBindings.findChildViewById(inflate, R.id.webView);
                        if (webView != null) {
                            return new EditorBinding((RelativeLayout) inflate, linearLayout, progressBar, webView);
                        }
                    }
                }
                String resourceName = inflate.getResources().getResourceName(id);
                throw new NullPointerException("Missing required view with ID: ".concat(resourceName));

            }
        });
        // These two codes tell the save-picker result apart from the replace-picker result in
        // onActivityResult.
        this.saveRequestCode = 1;
        this.replaceRequestCode = 2;
    }

    public final EditorBinding getBinding() {
        return (EditorBinding) this.bindingLazy.getValue();
    }

    /**
     * Both branches act only on RESULT_OK. A null result intent fails the not-null check with a
     * NullPointerException.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            Uri uri = null;
            // A cancelled picker does nothing.
            if (requestCode == this.saveRequestCode && resultCode == RESULT_OK) {
                if (data != null) {
                    uri = data.getData();
                }
                Intrinsics.checkNotNull(uri);
                WebView webView = getBinding().webView;
                Intrinsics.checkNotNullExpressionValue(webView, "binding.webView");
                // The file is not written here. The chosen uri is handed to the page's saveToFile
                // function as a template literal, and the bridge's saveToFile writes whatever the
                // page passes back.
                ThemeUtils.runScript(webView, "saveToFile(`" + uri + "`)");
            } else if (requestCode == this.replaceRequestCode && resultCode == RESULT_OK) {
                ContentResolver contentResolver = getContentResolver();
                Uri fileUri;
                if (data == null) {
                    fileUri = null;
                } else {
                    fileUri = data.getData();
                }
                Intrinsics.checkNotNull(fileUri);
                // A null stream skips the read and shows no message.
                InputStream stream = contentResolver.openInputStream(fileUri);
                if (stream != null) {
                    try {
                        InputStreamReader reader = new InputStreamReader(stream, Charsets.UTF_8);
                        String text = TextStreamsKt.readText(new BufferedReader(reader, 8192));
                        Intrinsics.checkNotNullParameter(text, "<set-?>");
                        // The text must be stored before the script runs, because the script reads
                        // it back through Client.getBindingHtml.
                        HtmlStore.bindingHtml = text;
                        WebView webView = getBinding().webView;
                        Intrinsics.checkNotNullExpressionValue(webView, "binding.webView");
                        ThemeUtils.runScript(webView, "editor.setValue(Client.getBindingHtml())");
                        showMessage("Contents successfully replaced");
                    } catch (Throwable th) {
                        // The stream is closed with the original failure attached, and then that
                        // failure is rethrown.
                        DbUtil.closeFinally(stream, th);
                        throw th;
                    }
                    DbUtil.closeFinally(stream, null);
                }
            }
        } catch (Throwable thrown) {
            // An IOException from opening or reading passes through unchanged even though this
            // override declares no checked exceptions.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getBinding().root);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
        ActionBar actionBar2 = getSupportActionBar();
        if (actionBar2 != null) {
            actionBar2.setDisplayHomeAsUpEnabled(true);
        }
        getBinding().webView.setWebViewClient(new FocusWebViewClient());
        getBinding().webView.setWebChromeClient(new WebChromeClient());
        WebView webView = getBinding().webView;
        Intrinsics.checkNotNullExpressionValue(webView, "binding.webView");
        ThemeUtils.setUpWebView(webView);
        // JavaScript and the Client interface are set up before loadUrl so the page can reach
        // Client from its first load. Interfaces added after a page loads only become visible
        // after the next load.
        getBinding().webView.getSettings().setJavaScriptEnabled(true);
        getBinding().webView.getSettings().setDomStorageEnabled(true);
        getBinding().webView.addJavascriptInterface(new JsBridge(), "Client");
        getBinding().webView.loadUrl("file:///android_asset/webeditor/editor.html");
        // The banner observer follows this activity's lifecycle. The interstitial is shown as soon
        // as it finishes loading.
        if (!AppState.vipActive) {
            LifecycleRegistry lifecycle = (LifecycleRegistry) getLifecycle();
            LinearLayout linearLayout = getBinding().adLayout;
            Intrinsics.checkNotNullExpressionValue(linearLayout, "binding.adLayout");
            lifecycle.addObserver(new AdsInflater(this, linearLayout));
            InterstitialAd.load(this, "ca-app-pub-0000000000000000~0000000000", new AdRequest(new AdRequest.Builder()), new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd ad) {
                    ad.show(EditorActivity.this);
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Intrinsics.checkNotNullParameter(menu, "menu");
        getMenuInflater().inflate(R.menu.editor_menu, menu);
        ((MenuBuilder) menu).setOptionalIconsVisible(true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        // Every case breaks and then falls through to super. Only home closes the screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.redo:
                WebView webView = getBinding().webView;
                Intrinsics.checkNotNullExpressionValue(webView, "binding.webView");
                ThemeUtils.runScript(webView, "editor.execCommand('redo')");
                break;
            case R.id.replace_by_file:
                Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
                intent.setType("text/html");
                intent.addCategory("android.intent.category.OPENABLE");
                startActivityForResult(intent, this.replaceRequestCode);
                break;
            case R.id.save:
                WebView webView2 = getBinding().webView;
                Intrinsics.checkNotNullExpressionValue(webView2, "binding.webView");
                // The keyboard is hidden before the dialog opens. The -1 leaves no choice
                // preselected, and ApplyChoiceListener receives the tapped index.
                hideKeyboard(webView2);
                AlertDialog.Builder builder = new MaterialAlertDialogBuilder(this);
                builder.setTitle("Choose apply method");
                String[] strArr = {"Apply without reload", "Apply with scripts reload"};
                ApplyChoiceListener listener = new ApplyChoiceListener(this);
                builder.setSingleChoiceItems(strArr, -1, listener);
                builder.show();
                break;
            case R.id.save_as_file:
                Intent intent2 = new Intent("android.intent.action.CREATE_DOCUMENT");
                intent2.setType("text/html");
                intent2.addCategory("android.intent.category.OPENABLE");
                startActivityForResult(intent2, this.saveRequestCode);
                break;
            case R.id.search:
                WebView webView3 = getBinding().webView;
                Intrinsics.checkNotNullExpressionValue(webView3, "binding.webView");
                ThemeUtils.runScript(webView3, "editor.execCommand('findPersistent')");
                break;
            case R.id.undo:
                WebView webView4 = getBinding().webView;
                Intrinsics.checkNotNullExpressionValue(webView4, "binding.webView");
                ThemeUtils.runScript(webView4, "editor.execCommand('undo')");
                break;
            case R.id.wrap_lines:
                // The checked state is flipped first and then sent. Example: an unchecked item
                // becomes checked and runs editor.setOption("lineWrapping", true).
                item.setChecked(!item.isChecked());
                WebView webView5 = getBinding().webView;
                Intrinsics.checkNotNullExpressionValue(webView5, "binding.webView");
                ThemeUtils.runScript(webView5, "editor.setOption(\"lineWrapping\", " + item.isChecked() + ')');
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * WebView calls these methods on a background thread, not the UI thread. For that reason apply
     * and hideProgress post their UI work through runOnUiThread.
     */
    public final class JsBridge {
        @JavascriptInterface
        public final void apply(String text) {
            // The same "splitPositions" test as in getHtml, so edited text goes back to the field
            // it was read from.
            if (EditorActivity.this.getIntent().getFloatArrayExtra("splitPositions") != null) {
                Intrinsics.checkNotNull(text);
                HtmlStore.splitHtml = text;
            } else {
                Intrinsics.checkNotNull(text);
                HtmlStore.editHtml = text;
            }
            EditorActivity editorActivity = EditorActivity.this;
            editorActivity.runOnUiThread(new EditorRunnable(editorActivity, 0));
        }

        @JavascriptInterface
        public final String getBindingHtml() {
            String bindingHtml = HtmlStore.bindingHtml;
            if (bindingHtml != null) {
                return bindingHtml;
            }
            // Throws UninitializedPropertyAccessException when no file has been read into
            // bindingHtml yet.
            Intrinsics.throwUninitializedPropertyAccessException("bindingHtml");
            throw null;
        }

        @JavascriptInterface
        public final String getHtml() {
            String html;
            // Example: "a &lt;b&gt;" comes back as "a <b>".
            if (EditorActivity.this.getIntent().getFloatArrayExtra("splitPositions") != null) {
                html = HtmlStore.splitHtml;
            }else{
                html = HtmlStore.editHtml;
            }
            // "&amp;" is unescaped last, so "&amp;lt;" becomes "&lt;" and not "<".
            return StringsKt.replace(StringsKt.replace(StringsKt.replace(html, "&lt;", "<", false), "&gt;", ">", false), "&amp;", "&", false);
        }

        @JavascriptInterface
        public final void hideProgress() {
            EditorActivity editorActivity = EditorActivity.this;
            editorActivity.runOnUiThread(new EditorRunnable(editorActivity, 1));
        }

        @JavascriptInterface
        public final void saveToFile(String html, String saveUri) throws IOException {
            Intrinsics.checkNotNullParameter(html, "html");
            Intrinsics.checkNotNullParameter(saveUri, "saveUri");
            ContentResolver contentResolver = EditorActivity.this.getContentResolver();
            Uri uri = Uri.parse(saveUri);
            Intrinsics.checkNotNullExpressionValue(uri, "parse(this)");
            OutputStream openOutputStream = contentResolver.openOutputStream(uri);
            if (openOutputStream != null) {
                EditorActivity activity = EditorActivity.this;
                try {
                    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(openOutputStream, Charsets.UTF_8);
                    BufferedWriter bufferedWriter = new BufferedWriter(outputStreamWriter, 8192);
                    bufferedWriter.write(html);
                    bufferedWriter.flush();
                    activity.runOnUiThread(new SaveCompleteRunnable(activity));
                } catch (Throwable th) {
                    DbUtil.closeFinally(openOutputStream, th);
                    throw th;
                }
                DbUtil.closeFinally(openOutputStream, null);
            }

        }
    }
}
