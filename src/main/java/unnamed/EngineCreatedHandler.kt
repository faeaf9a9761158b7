/*
 * Sets up ad blocking when the engine reports itself created.
 */
package unnamed

import com.galrerel.webeditor.activity.MainActivity
import org.adblockplus.libadblockplus.android.AdblockEngine
import org.adblockplus.libadblockplus.android.AdblockEngineProvider
import org.adblockplus.libadblockplus.android.settings.AdblockHelper

/** Once the ad-blocking engine exists, applies the stored setting and hands the provider to the WebView. */
class EngineCreatedHandler(private val activity: MainActivity) : AdblockEngineProvider.EngineCreatedListener {
    override fun onAdblockEngineCreated(engine: AdblockEngine) {
        // The setting defaults to enabled when it has never been stored. It is applied before the
        // provider reaches the WebView.
        engine.isEnabled = AppPrefs.preferences.getBoolean("adblockEnabled", true)
        activity.binding.webView.setProvider(AdblockHelper.get().provider)
    }
}
