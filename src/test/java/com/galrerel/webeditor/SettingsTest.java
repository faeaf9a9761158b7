/*
 * Tests the app's preference handling under Robolectric. Startup applies the stored night mode and
 * migrates stored preferences to version 3. The settings screen exposes its keys and closes on
 * save. Each committed home-page value is normalised or rejected with a toast. A running
 * MainActivity follows changes to the user agent, ad blocking, data clearing and console logging.
 * Tests write with commit(), so every change listener has already run when the next assertion
 * reads its effect.
 */
package com.galrerel.webeditor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.webkit.*;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.*;

import com.galrerel.webeditor.activity.*;
import com.galrerel.webeditor.data.PreferencesInitializer;

import org.adblockplus.libadblockplus.android.settings.AdblockHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.*;

import java.util.*;

import unnamed.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Opens the file by the name Android gives default shared preferences, the package name plus
     * "_preferences", so direct writes land where the app reads its settings.
     */
    private static SharedPreferences stored() {
        Context context = RuntimeEnvironment.getApplication();
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    @Test
    public void appStartAppliesNightModeAndMigratesPreferences() {
        // A stray key with no prefsVersion makes the migration start from version 0. commit()
        // writes synchronously, so onCreate sees both values.
        stored().edit().putBoolean("nightMode", true).putString("old", "x").commit();
        // Calling onCreate again reruns app startup on the existing test application, which is
        // where the stored night mode is applied.
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        // Creating the initializer hands back the shared AppPrefs singleton, and the migration
        // checked below runs during that call.
        assertEquals(unnamed.AppPrefs.INSTANCE, new PreferencesInitializer().create(RuntimeEnvironment.getApplication()));
        assertFalse("version 0 is wiped", stored().contains("old"));
        assertEquals(3, stored().getInt("prefsVersion", 0));

        // Rewinding to version 1 with a new key shows that migrating from a later version keeps
        // existing entries and only raises the version, unlike the wipe from version 0.
        stored().edit().putInt("prefsVersion", 1).putString("kept", "y").commit();
        new PreferencesInitializer().create(RuntimeEnvironment.getApplication());
        assertEquals("y", stored().getString("kept", null));
        assertEquals(3, stored().getInt("prefsVersion", 0));
    }

    @Test
    public void settingsScreenShowsThePreferencesAndCloses() {
        SettingsActivity settings = AppHost.start(SettingsActivity.class, null).get();
        // The lookup relies on the activity having put its preference fragment in
        // settingsContainer by the time start returns.
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settingsContainer);
        for (String key : new String[] {"homePage", "userAgentDesktop", "adblockEnabled", "clear_web_data", "swipeRefresh", "nightMode", "mimeTypeFilter", "displayLogMessages", "showExitButton"}) {
            assertNotNull(key, fragment.findPreference(key));
        }
        // With no stored value, the mobile user-agent field shows the WebView default for this
        // context.
        assertEquals(WebSettings.getDefaultUserAgent(settings), ((EditTextPreference) fragment.findPreference("userAgentMobile")).getText());
        assertTrue((settings.getSupportActionBar().getDisplayOptions() & androidx.appcompat.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // The save item is handled, returning true, and it finishes the screen instead of only
        // saving.
        assertTrue(settings.onOptionsItemSelected(new RoboMenuItem(R.id.save)));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void homePageValuesAreCheckedAsTheyAreSaved() {
        AppHost.start(SettingsActivity.class, null);
        // The 19-character prefix plus 2040 'a' characters gives a 2059-character URL, long enough
        // to hit the "Too long URL!" rejection.
        String tooLong = "http://example.com/" + new String(new char[2040]).replace('\0', 'a');
        Object[][] cases = {{tooLong, null, "Too long URL!"}, {"example.com", "http://example.com", null},
                {"https://bücher", "https://xn--bcher-kva", null}, {"not a url", null, "Invalid URL!"}, {"", "", null}};
        for (Object[] c : cases) {
            // The expected toast can be null, so the shadow is reset for each case to keep an
            // earlier case's toast from matching.
            ShadowToast.reset();
            AppPrefs.preferences.edit().putString("homePage", (String) c[0]).commit();
            // The written value doubles as the failure message, so a failing row names itself.
            assertEquals((String) c[0], c[1], AppPrefs.preferences.getString("homePage", null));
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // A desktop user-agent change is kept, but a warning toast follows it.
        AppPrefs.preferences.edit().putString("userAgentDesktop", "Desk/2").commit();
        assertEquals("Note: Inaccurate setting UA may break Desktop mode!", ShadowToast.getTextOfLatestToast());
        // Committing nightMode while the app runs switches AppCompat's global night mode at once,
        // without a restart.
        AppPrefs.preferences.edit().putBoolean("nightMode", false).commit();
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void browserFollowsPreferenceChangesWhileItRuns() {
        MainActivity main = AppHost.start(MainActivity.class, null).get();
        // The shadow records reloads and clear calls made on the activity's WebView, for the
        // checks below.
        ShadowWebView web = shadowOf(main.getBinding().webView);
        // A new mobile user agent reaches the live WebView's settings without recreating the
        // activity.
        AppPrefs.preferences.edit().putString("userAgentMobile", "Mobile/1").commit();
        assertEquals("Mobile/1", main.getBinding().webView.getSettings().getUserAgentString());

        // Turning ad blocking off must reach three places: the engine, the provider held by the
        // WebView, and the persisted ad-block settings. The page is then reloaded exactly once.
        AppPrefs.preferences.edit().putBoolean("adblockEnabled", false).commit();
        assertFalse(AdblockHelper.get().getProvider().getEngine().isEnabled());
        assertEquals(AdblockHelper.get().getProvider(), main.getBinding().webView.getProvider());
        assertFalse(AdblockHelper.get().getStorage().load().isAdblockEnabled());
        assertEquals(1, web.getReloadInvocations());

        String page = main.getBinding().webView.getUrl();
        // A cookie on the current page makes the cookie clearing observable.
        CookieManager.getInstance().setCookie(page, "cart=42");
        ShadowToast.reset();
        // Each of the three selected kinds is cleared with its own toast. The selection is then
        // removed from preferences, so it acts as a one-shot command and not a stored setting.
        AppPrefs.preferences.edit().putStringSet("clear_web_data", new HashSet<>(Arrays.asList("cache", "form_data", "cookies"))).commit();
        assertTrue(web.wasClearCacheCalled());
        assertTrue(web.wasClearFormDataCalled());
        assertNull(CookieManager.getInstance().getCookie(page));
        assertEquals(3, ShadowToast.shownToastCount());
        assertFalse(AppPrefs.preferences.contains("clear_web_data"));

        ConsoleMessage error = new ConsoleMessage("boom", "", 1, ConsoleMessage.MessageLevel.ERROR);
        web.getWebChromeClient().onConsoleMessage(error);
        // The count stays at 3, so console messages are not toasted while displayLogMessages is
        // off.
        assertEquals(3, ShadowToast.shownToastCount());
        AppPrefs.preferences.edit().putBoolean("displayLogMessages", true).commit();
        // With logging on, the same error is toasted with its message text.
        web.getWebChromeClient().onConsoleMessage(error);
        assertEquals("boom", ShadowToast.getTextOfLatestToast());
    }
}
