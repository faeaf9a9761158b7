/*
 * Checks that startup asks the WebView for a fixed home address and that the address field shows
 * the hint string resource. Robolectric's WebView renders nothing, so the page callbacks are
 * invoked by hand before the screen is read. All reads come through the activity's data binding
 * and the options menu the shadow captured.
 */
package com.galrerel.webeditor;

import static org.junit.Assert.*;

import android.view.*;

import com.galrerel.webeditor.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import unnamed.*;

/** Starts the app as a device would and prints what MainActivity's screen shows (the README's start command). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void mainActivityStartsAndLoadsTheHomePage() {
        MainActivity activity = AppHost.start(MainActivity.class, null).get();
        ActivityMainBinding binding = activity.getBinding();
        // The shadow reports the last URL handed to loadUrl, which is the address the activity
        // requested during start.
        String loaded = Shadows.shadowOf(binding.webView).getLastLoadedUrl();
        // The device's WebView reports the page's start and first paint to its client.
        binding.webView.getWebViewClient().onPageStarted(binding.webView, loaded, null);
        binding.webView.getWebViewClient().onPageCommitVisible(binding.webView, loaded);
        // Applies binding updates caused by the two callbacks now, not on a later frame, so the
        // printed views reflect them.
        binding.executePendingBindings();
        Menu menu = Shadows.shadowOf(activity).getOptionsMenu();
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible()) {
                // Only visible items are listed, joined by ", " with no separator before the
                // first.
                items.append(items.length() == 0 ? "" : ", ").append(item.getTitle());
            }
        }
        System.out.println("MainActivity started (" + activity.getLifecycle().getCurrentState() + ")");
        System.out.println("  toolbar: " + activity.getString(R.string.app_name) + ", visible: "
                + (binding.toolbar.getVisibility() == android.view.View.VISIBLE));
        System.out.println("  address field hint: " + binding.addressField.getHint());
        System.out.println("  loaded address: " + loaded);
        System.out.println("  menu: " + items);
        assertNotNull(AppPrefs.preferences);
        assertEquals("https://webeditor.example/home/index.html", loaded);
        assertEquals(activity.getString(R.string.address_field_hint), binding.addressField.getHint().toString());
    }
}
