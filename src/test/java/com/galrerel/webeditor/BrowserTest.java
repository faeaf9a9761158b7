/*
 * Robolectric tests for the browser screen of MainActivity, each starting from a freshly created
 * activity and its data binding. They drive the activity through its public callbacks, the
 * WebView's clients and the binding's view model. Results are read from the ShadowWebView, which
 * records the last loaded URL, the last evaluated script, reloads and back navigation. Binding
 * changes reach the views only after executePendingBindings, so the tests call it before every
 * view check.
 */
package com.galrerel.webeditor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.*;
import android.view.inputmethod.EditorInfo;

import com.galrerel.webeditor.activity.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.*;

import unnamed.*;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    private static final String HOME = "https://webeditor.example/home/index.html";
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ActivityMainBinding binding;
    private ShadowWebView web;

    /**
     * Runs before every test, so no test sees another's activity or page. AppHost.start also
     * reruns the startup initializers first.
     */
    @Before
    public void start() {
        controller = AppHost.start(MainActivity.class, null);
        activity = controller.get();
        binding = activity.getBinding();
        web = shadowOf(binding.webView);
    }

    /**
     * The view rewrites the text inside loadUrl, so the shadow's last URL is the rewritten address
     * rather than the input.
     */
    private String load(String text) {
        binding.webView.loadUrl(text);
        return web.getLastLoadedUrl();
    }

    @Test
    public void loadUrlTakesUrlsDomainsInternalPagesAndSearches() {
        assertEquals("https://example.com/a", load("https://example.com/a"));
        assertEquals("http://example.com", load("example.com"));
        assertEquals("https://webeditor.example/help/index.html", load("webeditor://help"));
        // Text containing a space is not treated as an address; it becomes a search query with the
        // space encoded as '+'.
        assertEquals("https://www.google.com/search?q=two+words", load("two words"));
    }

    @Test
    public void addressFieldLoadsTypedTextAndShowsTheUrlWhileFocused() {
        binding.addressField.setText("example.org");
        // Pressing Go is simulated by calling the activity's editor listener directly with
        // IME_ACTION_GO and no key event.
        activity.onEditorAction(binding.addressField, EditorInfo.IME_ACTION_GO, null);
        assertEquals("http://example.org", web.getLastLoadedUrl());
        activity.onFocusChange(binding.addressField, true);
        assertEquals(binding.webView.getUrl(), binding.addressField.getText().toString());
        // Losing focus empties the field, so the page title set as its hint shows instead of the
        // URL.
        activity.onFocusChange(binding.addressField, false);
        assertEquals("", binding.addressField.getText().toString());
    }

    @Test
    public void typingOffersVisitedAddressesThatContainTheText() throws InterruptedException {
        web.pushEntryToHistory("https://a.example/one");
        web.pushEntryToHistory("https://b.example/two");
        binding.addressField.setText("https://a.ex");
        // The field filters the offered addresses on its filter thread, then shows them on the main thread.
        for (int i = 0; i < 100 && activity.getAddressAdapter().getCount() == 0; i++) {
            // Each round sleeps 20 ms and drains the main looper. The wait stops after 100 rounds,
            // about two seconds, or as soon as a suggestion appears.
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, activity.getAddressAdapter().getCount());
        assertEquals("https://a.example/one", activity.getAddressAdapter().getItem(0));
    }

    @Test
    public void pageStateShowsAsHintLockHomeButtonAndProgress() {
        MainViewModel model = binding.getViewModel();
        // A newly built web view has loaded nothing, so its title starts out null.
        assertNull(new com.galrerel.webeditor.view.MainWebView(activity, null).getTitle());
        model.getTitle().setValue("A page");
        model.getAddress().setValue("https://example.com/");
        binding.executePendingBindings();
        assertEquals("A page", binding.addressField.getHint().toString());
        assertEquals(R.drawable.ic_secure, shadowOf(binding.addressField.getCompoundDrawablesRelative()[0]).getCreatedFromResId());
        // The home button is found as the toolbar's second child, so reordering the toolbar layout
        // changes this lookup.
        View homeButton = ((android.view.ViewGroup) binding.toolbar).getChildAt(1);
        assertEquals(View.VISIBLE, homeButton.getVisibility());

        // The home page is also https, so the lock stays secure while the home button hides itself
        // on that page.
        model.getAddress().setValue(HOME);
        binding.executePendingBindings();
        assertEquals(R.drawable.ic_secure, shadowOf(binding.addressField.getCompoundDrawablesRelative()[0]).getCreatedFromResId());
        assertEquals(View.GONE, homeButton.getVisibility());

        model.getAddress().setValue("http://example.com/");
        binding.executePendingBindings();
        assertEquals(R.drawable.ic_unsecure, shadowOf(binding.addressField.getCompoundDrawablesRelative()[0]).getCreatedFromResId());
        homeButton.performClick();
        assertEquals(HOME, web.getLastLoadedUrl());
    }

    @Test
    public void progressBarShowsOnlyWhileALoadIsUnderway() {
        MainViewModel model = binding.getViewModel();
        // Each row holds progress, secondary progress and the expected visibility. The bar hides
        // at 0/0 and at 100/100, but 100/50 stays visible while the secondary value lags.
        int[][] cases = {{0, 0, View.GONE}, {1, 0, View.VISIBLE}, {99, 0, View.VISIBLE}, {100, 100, View.GONE}, {100, 50, View.VISIBLE}};
        for (int[] c : cases) {
            model.progress.setValue(c[0]);
            model.secondaryProgress.setValue(c[1]);
            binding.executePendingBindings();
            assertEquals("progress " + c[0] + "/" + c[1], c[2], binding.progressBar.getVisibility());
        }
    }

    @Test
    public void pullToRefreshReloadsWhileThePreferenceIsOn() {
        // Progress reported by the chrome client is copied into the view model's progress value.
        binding.webView.getWebChromeClient().onProgressChanged(binding.webView, 30);
        assertEquals(Integer.valueOf(30), binding.getViewModel().progress.getValue());
        assertTrue(binding.swipeRefresh.isEnabled());
        binding.swipeRefresh.setRefreshing(true);
        ((BrowserBinding) binding).refreshListener.onRefresh();
        assertEquals(1, web.getReloadInvocations());
        // Finishing a page load ends the refresh spinner that the pull started.
        binding.webView.getWebViewClient().onPageFinished(binding.webView, HOME);
        assertFalse(binding.swipeRefresh.isRefreshing());

        // commit() writes the preference synchronously, and the pending bindings then carry it
        // into the swipe layout's enabled state.
        AppPrefs.preferences.edit().putBoolean("swipeRefresh", false).commit();
        binding.executePendingBindings();
        assertFalse(binding.swipeRefresh.isEnabled());
    }

    @Test
    public void backGoesBackInThePageHistoryFirst() {
        // While the page has history, Back navigates within it and leaves the activity open. Back
        // finishes the activity only when there is no history.
        web.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        web.setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void launchIntentsLoadTheirAddressOrHtml() {
        MainActivity viewing = AppHost.start(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.net/"))).get();
        assertEquals("https://example.net/", shadowOf(viewing.getBinding().webView).getLastLoadedUrl());

        // Text that looks like HTML is loaded as Base64 page data rather than as a URL. Decoding
        // it shows that the leading space, the '%' and the '#' arrive unchanged.
        controller.newIntent(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, " <p>100% #1</p>"));
        assertEquals(" <p>100% #1</p>", new String(android.util.Base64.decode(web.getLastLoadData().data, 0)));
        // Shared text that is a bare domain is handled like typed text and loaded as an http
        // address.
        controller.newIntent(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "example.com"));
        assertEquals("http://example.com", web.getLastLoadedUrl());
    }

    @Test
    public void desktopSiteUsesTheDesktopAgentAndReloads() {
        // The desktop agent is stored in preferences before the item is chosen. Choosing it
        // applies that agent, turns on overview mode and the wide viewport, and reloads once.
        AppPrefs.preferences.edit().putString("userAgentDesktop", "Desk/1.0").commit();
        MenuItem item = new RoboMenuItem(R.id.requestDesktop).setCheckable(true);
        activity.onOptionsItemSelected(item);
        assertEquals("Desk/1.0", binding.webView.getSettings().getUserAgentString());
        assertTrue(binding.webView.getSettings().getLoadWithOverviewMode());
        assertTrue(binding.webView.getSettings().getUseWideViewPort());
        assertEquals(1, web.getReloadInvocations());
    }

    @Test
    public void visualEditSwitchesDesignModeAndFollowsThePage() {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.visualEdit).setCheckable(true));
        assertEquals("document.designMode='on'", web.getLastEvaluatedJavascript());
        activity.invalidateOptionsMenu();
        ShadowLooper.idleMainLooper();
        shadowOf(activity).getOptionsMenu();
        // The page's answer arrives JSON-quoted, as evaluateJavascript reports strings, and the
        // value "on" marks the rebuilt menu item as checked.
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("\"on\"");
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.visualEdit).isChecked());
    }

    @Test
    public void inspectModeSendsTheTouchedElementAndTurnsOff() {
        MenuItem item = shadowOf(activity).getOptionsMenu().findItem(R.id.inspect_mode);
        activity.onOptionsItemSelected(item);
        assertTrue(item.isChecked());
        // A touch at (10, 20) sends the element at that point to onSplitEdit. Inspect mode then
        // unchecks itself, so it applies to one touch only.
        activity.onTouch(binding.webView, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 20f, 0));
        assertTrue(web.getLastEvaluatedJavascript().startsWith("Client.onSplitEdit(document.elementFromPoint(10.0 * "));
        assertFalse(item.isChecked());
    }

    @Test
    public void exitShowsOnlyWithItsPreferenceAndMenuOpensScreens() {
        // The Exit item stays hidden until its preference is set and the menu is rebuilt.
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.exit).isVisible());
        AppPrefs.preferences.edit().putBoolean("showExitButton", true).commit();
        activity.invalidateOptionsMenu();
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.exit).isVisible());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.settings));
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.about));
        assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void recreatingKeepsThePageInsteadOfLoadingHome() {
        binding.webView.loadUrl("https://example.com/kept");
        // The new activity's view gets no loadUrl call at all, which shows the home page was not
        // loaded again after recreation.
        MainActivity recreated = controller.recreate().get();
        assertNull(shadowOf(recreated.getBinding().webView).getLastLoadedUrl());
    }
}
