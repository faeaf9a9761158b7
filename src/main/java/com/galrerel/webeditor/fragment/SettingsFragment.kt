/*
 * Shows the app's preference screen and checks edits to some keys as they are saved. The change
 * listener is attached to AppPrefs.preferences in onStart and detached in onStop, so the checks
 * run only while the screen is started. A new home page value is normalized or rejected, a desktop
 * user-agent edit brings a warning, and a night-mode change reapplies the theme through
 * ThemeUtils.
 */
package com.galrerel.webeditor.fragment

import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.util.Patterns
import android.webkit.URLUtil
import android.webkit.WebSettings
import androidx.core.content.edit
import androidx.preference.EditTextPreference
import androidx.preference.PreferenceFragmentCompat
import com.galrerel.webeditor.R
import unnamed.AppPrefs
import unnamed.MessageActivity
import unnamed.ThemeUtils
import unnamed.UrlUtils

@Suppress("unused")
class SettingsFragment : PreferenceFragmentCompat(), SharedPreferences.OnSharedPreferenceChangeListener {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preferences, rootKey)
        // An empty stored mobile user agent is shown as the WebView default instead, so the field
        // starts from the browser's actual string.
        if (AppPrefs.preferences.getString("userAgentMobile", "")!!.isEmpty()) {
            findPreference<EditTextPreference>("userAgentMobile")?.text =
                WebSettings.getDefaultUserAgent(requireContext())
        }
    }

    override fun onStart() {
        super.onStart()
        AppPrefs.preferences.registerOnSharedPreferenceChangeListener(this)
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        // Detaching during the handler keeps its own writes, such as the remove below, from
        // calling it again recursively; it is attached again at the end.
        AppPrefs.preferences.unregisterOnSharedPreferenceChangeListener(this)
        when (key) {
            "userAgentDesktop" -> {
                (requireActivity() as MessageActivity).showWarning("Note: Inaccurate setting UA may break Desktop mode!")
            }
            "homePage" -> {
                val url = sharedPreferences.getString(key, "")!!
                // Branches are tried in order: over 2048 characters, a web URL, UrlUtils.isIdn,
                // then any other non-empty text; an empty value falls through with no action.
                when {
                    url.length > 2048 -> {
                        Log.e("SettingsFragment", "Too long URL!")
                        (requireActivity() as MessageActivity).showMessage("Too long URL!")
                        // The oversized value is dropped from storage entirely rather than kept in
                        // shortened form.
                        sharedPreferences.edit {
                            remove(key)
                        }
                    }
                    Patterns.WEB_URL.matcher(url).matches() -> {
                        val fixedUrl = if (URLUtil.isNetworkUrl(url)) url else "http://$url"
                        findPreference<EditTextPreference>(key)!!.text = fixedUrl
                    }
                    UrlUtils.isIdn(url) -> {
                        findPreference<EditTextPreference>(key)!!.text = UrlUtils.toAscii(url)
                    }
                    url.isNotEmpty() -> {
                        Log.e("SettingsFragment", "Invalid URL!")
                        (requireActivity() as MessageActivity).showMessage("Invalid URL!")
                        // Clearing the field's text keeps the rejected value from staying in the
                        // field.
                        findPreference<EditTextPreference>(key)!!.text = null
                    }
                }
            }
            "nightMode" -> {
                ThemeUtils.applyNightMode(requireContext())
            }
        }
        AppPrefs.preferences.registerOnSharedPreferenceChangeListener(this)
    }

    override fun onStop() {
        super.onStop()
        AppPrefs.preferences.unregisterOnSharedPreferenceChangeListener(this)
    }
}
