/*
 * Runs an in-app browser on a WebView that also edits the pages it shows. Page markup moves from
 * JavaScript into JsBridge and is held in the shared top-level strings editHtml, splitHtml,
 * bindingHtml and bindingNodes. From there it goes to EditorActivity under a request code, and
 * onActivityResult writes the result back into the page with evaluateJavascript calls that read it
 * through the bridge again. WebClient and ChromeClient push loading state into the view model and
 * handle external schemes, interstitial ads, permissions, fullscreen video and file choosing,
 * while permission results rerun lambdas stored just before each request. Preference changes are
 * applied live through the listener registered in onStart, and the billing connection opened in
 * onPostCreate drives the VIP state that hides ads.
 */
package com.galrerel.webeditor.activity

import android.Manifest
import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Base64
import android.util.Log
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.DownloadListener
import android.webkit.GeolocationPermissions
import android.webkit.JavascriptInterface
import android.webkit.PermissionRequest
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebStorage
import android.webkit.WebView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.view.menu.MenuBuilder
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.core.net.toUri
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.webkit.WebViewClientCompat
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.android.volley.DefaultRetryPolicy
import com.android.volley.RequestQueue
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.galrerel.webeditor.R
import com.galrerel.webeditor.model.AppUpdate
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.play.core.review.ReviewManagerFactory
import es.dmoral.toasty.Toasty
import org.adblockplus.libadblockplus.android.settings.AdblockHelper
import org.adblockplus.libadblockplus.android.settings.AdblockSettingsStorage
import org.jsoup.Jsoup
import unnamed.ActivityMainBinding
import unnamed.AddressWatcher
import unnamed.AppPrefs
import unnamed.AppState
import unnamed.BindingRunnable
import unnamed.CookieSaveListener
import unnamed.DesignModeCallback
import unnamed.EngineCreatedHandler
import unnamed.GsonRequest
import unnamed.InjectFragment
import unnamed.MainCallback
import unnamed.MainViewModel
import unnamed.MessageActivity
import unnamed.PurchasesListener
import unnamed.ResponseHandler
import unnamed.ReviewFlowListener
import unnamed.ThemeUtils
import unnamed.bindingHtml
import unnamed.bindingNodes
import unnamed.editHtml
import unnamed.splitHtml
import java.lang.ref.WeakReference
import java.net.URISyntaxException
import java.security.MessageDigest
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Activity that owns the WebView and is also its download, touch, focus, editor-action and billing
 * listener; adblockHelper is set in onCreate and billingClient in onPostCreate, and the menu and
 * preference callbacks read both.
 */
class MainActivity : MessageActivity(), SharedPreferences.OnSharedPreferenceChangeListener, DownloadListener, View.OnTouchListener, View.OnFocusChangeListener, TextView.OnEditorActionListener, PurchasesUpdatedListener, BillingClientStateListener {
    /**
     * Holds the live title, address, progress, inspectMode and swipeRefresh values that the layout
     * binding and menu callbacks read.
     */
    private val viewModel: MainViewModel by viewModels()
    /**
     * Inflated on first access, which is setContentView in onCreate, so every later use gets the
     * same view tree.
     */
    val binding by lazy { ActivityMainBinding.inflate(layoutInflater) }
    /**
     * Created on first use in onPostCreate and shared by the update and version requests.
     */
    private val requestQueue: RequestQueue by lazy { Volley.newRequestQueue(this) }
    /**
     * Backs the address field's dropdown; onCreate attaches it, and AddressWatcher is given this
     * activity on every text change.
     */
    val addressAdapter by lazy { ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line) }
    private lateinit var adblockHelper: AdblockHelper
    /**
     * Assigned by onShowFileChooser just before it starts request 3, and consumed when that
     * request returns to onActivityResult.
     */
    private lateinit var filePathCallback: ValueCallback<Array<Uri>>
    /**
     * Starts at creation time, so during the first minute the throttle check in onPageStarted
     * returns early and no interstitial loads; it is a public field, so other classes can move it.
     */
    @JvmField var lastAdShownMillis = System.currentTimeMillis()
    /**
     * Counts reconnect attempts made by onBillingServiceDisconnected.
     */
    private var billingRetryCount = 0
    lateinit var billingClient: BillingClient
    /**
     * Set by onDownloadStart so that a grant of request code 2 reruns the same download call.
     */
    private lateinit var writePermissionCallback: () -> Unit
    /**
     * Set by ChromeClient's geolocation prompt so that a grant of request code 1 allows the
     * waiting origin.
     */
    private lateinit var locationPermissionCallback: () -> Unit
    /**
     * Set when a page's camera or microphone request needs runtime permissions; request code 9
     * invokes it whatever the result.
     */
    private lateinit var cameraPermissionCallback: () -> Unit
    private lateinit var readPermissionCallback: () -> Unit


    /**
     * Exposed to page scripts as "Client"; WebView calls these methods on its own background
     * thread, not the UI thread, which is why bind posts its follow-up with runOnUiThread.
     */
    inner class JsBridge {
        @JavascriptInterface
        fun getHtml(): String {
            // Undoes three HTML entities, with &amp; last, so "&amp;lt;" ends as "&lt;" and not
            // "<".
            return editHtml.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&")
        }

        @JavascriptInterface
        fun getBindingHtml(): String {
            // Returns the merged document that bind built last.
            return bindingHtml
        }

        @JavascriptInterface
        fun getSplitHtml(): String {
            // Applies the same entity decoding to the single element's markup captured for a split
            // edit.
            return splitHtml.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&")
        }

        @JavascriptInterface
        fun onSplitEdit(html: String, positions: FloatArray) {
            // Keeps the touched element's outerHTML and passes the touch coordinates along,
            // because request 5's result uses them to find the same element again.
            splitHtml = html
            val intent = Intent(this@MainActivity, EditorActivity::class.java)
            intent.putExtra("splitPositions", positions)
            startActivityForResult(intent, 5)
        }

        @JavascriptInterface
        fun bind(bindHtml: String) {
            // Appends every stored node in order, style blocks to head and all others (script
            // blocks) to body of the parsed page.
            val document = Jsoup.parse(bindHtml)
            for (node in bindingNodes) if (node.startsWith("<style>")) document.head().append(node)
            else document.body().append(node)
            // The merged markup is stored before BindingRunnable runs on the UI thread, so it can
            // read it back through getBindingHtml.
            bindingHtml = document.html()
            runOnUiThread(BindingRunnable(this@MainActivity))
        }

        @JavascriptInterface
        fun edit(html: String) {
            // Stored before the check, so getHtml can serve it when request 4 returns.
            editHtml = html
            val editorIntent = Intent(this@MainActivity, EditorActivity::class.java)
            // The editor only opens when the app is signed with the expected certificate
            val signatures = packageManager.getPackageInfo("com.example.webeditor", PackageManager.GET_SIGNATURES).signatures ?: emptyArray()
            var signatureValid = false
            if (signatures.isNotEmpty()) {
                // Hashes the first signature with SHA-1 and writes it as colon-separated uppercase
                // hex pairs; bytes 0x0A and -1 give "0A:FF", because masking with 0xff keeps a
                // negative byte from becoming "ffffffff".
                val digest = MessageDigest.getInstance("SHA1").digest(signatures[0].toByteArray())
                val fingerprint = StringBuilder()
                for (i in digest.indices) {
                    if (i != 0) fingerprint.append(":")
                    val hex = Integer.toHexString(digest[i].toInt() and 0xff)
                    // Pads single-digit values, so 0x0A becomes "0a" and not "a".
                    if (hex.length == 1) fingerprint.append("0")
                    fingerprint.append(hex)
                }
                val certificate = fingerprint.toString().uppercase(Locale.ROOT)
                Log.i("Signature", certificate)
                signatureValid = certificate == "79:E6:25:6D:70:A4:0F:A8:41:C8:67:C9:D0:D4:D4:E6:58:01:6E:1D"
            }
            // On mismatch or an empty signature list, nothing opens and editHtml simply keeps the
            // new markup.
            if (signatureValid) startActivityForResult(editorIntent, 4)
        }
    } //JsBridge

    inner class WebClient : WebViewClientCompat() {
        /**
         * Replaces the URL that onPageStarted put into the title once the new page is visible.
         */
        override fun onPageCommitVisible(view: WebView, url: String) {
            viewModel.title.value = view.title
        }

        override fun onPageFinished(view: WebView, url: String) {
            // When the WebView sits inside a SwipeRefreshLayout, the pull-to-refresh spinner is
            // stopped after the load.
            super.onPageFinished(view, url)
            (view.parent as? SwipeRefreshLayout)?.apply { if (isRefreshing) isRefreshing = false }
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // Until a real title arrives, both the address and the title show the URL.
            viewModel.address.value = url
            viewModel.title.value = url
            // Skips the ad for VIP users or when the last ad is under a minute old; with
            // lastAdShownMillis 1_000_000 and now 1_030_000, 1_000_000 >= 970_000 returns, while
            // at 1_070_000 an ad loads.
            if (AppState.vipActive || lastAdShownMillis >= System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(1)) return
            InterstitialAd.load(this@MainActivity, "ca-app-pub-0000000000000000~0000000000", AdRequest.Builder().build(), object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    // The ad is shown as soon as it loads, with LastUpdateTimer as its full-screen
                    // callback.
                    interstitialAd.fullScreenContentCallback = LastUpdateTimer(this@MainActivity)
                    interstitialAd.setImmersiveMode(true)
                    interstitialAd.show(this@MainActivity)
                }
            })
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // http and https URLs go to default handling so the WebView loads them; any other
            // scheme is parsed as an intent URI.
            return if (URLUtil.isNetworkUrl(url)) super.shouldOverrideUrlLoading(view, url)
            else {
                try {
                    // Adds BROWSABLE and clears component and selector, so the intent resolves
                    // only by its action and data among browsable activities; true is returned
                    // whether or not an app was found.
                    startActivity(Intent(Intent.parseUri(url, 0)).apply {
                        addCategory(Intent.CATEGORY_BROWSABLE)
                        component = null
                        selector = null
                    })
                } catch (e: ActivityNotFoundException) {
                    showError("No apps that can handle this action!")
                } catch (e: URISyntaxException) {
                    showError("No apps that can handle this action!")
                }
                true
            }
        }
    } //WebClient


    /**
     * Fire-and-forget: the script's result is discarded.
     */
    fun runJavascript(javascript: String) {
        binding.webView.evaluateJavascript(javascript, null)
    }

    /**
     * Returns true for view and share intents even when they carry nothing, so onCreate knows not
     * to load the home page.
     */
    private fun handleLaunchIntent(): Boolean {
        return when (intent.action) {
            Intent.ACTION_VIEW -> {
                // A view intent without data counts as handled but loads nothing.
                binding.webView.loadUrl(intent.dataString ?: return true)
                true
            }
            //ACTION_VIEW

            Intent.ACTION_SEND -> {
                val text = intent.getStringExtra(Intent.EXTRA_TEXT) ?: return true
                // Shared text whose first non-blank character is "<" is loaded as base64 HTML
                // data, so "  <p>hi</p>" renders directly, while "example.org" goes to loadUrl.
                if (text.trimStart().startsWith("<")) binding.webView.loadData(Base64.encodeToString(text.toByteArray(), Base64.NO_PADDING), "text/html; charset=utf-8", "base64") else binding.webView.loadUrl(text)
                true
            }
            //ACTION_SEND

            else -> false
        }
    }

    private fun showLibMessage() {
        // One-time toast: the "Lib" flag in the "UI" preferences is committed false before
        // showing, so it appears once per app data.
        val sp = getSharedPreferences("UI", MODE_PRIVATE)
        if (!sp.getBoolean("Lib", true)) return
        sp.edit().putBoolean("Lib", false).commit()
        Toast.makeText(this, String(Base64.decode("4o+qIFRyeVJvb20g4o+p", Base64.DEFAULT)), Toast.LENGTH_LONG).show()
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            // The first purchase in the list is acknowledged, and the billing connection is closed
            // from the acknowledgement callback.
            val purchase = purchases!![0]
            ThemeUtils.acknowledgePurchase(billingClient, purchase) {
                billingClient.endConnection()
            }
            // Set at once, so onPageStarted stops loading ads and onPrepareOptionsMenu hides the
            // VIP item.
            AppState.vipActive = true
            showInfo("VIP activated")
        }
    }

    override fun onBillingSetupFinished(result: BillingResult) {
        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
            // Once connected, existing subscriptions are queried and handed to PurchasesListener.
            billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, PurchasesListener(this))
        }
    }

    override fun onBillingServiceDisconnected() {
        Log.w(localClassName, "Billing service disconnected")
        // Post-increment lets the counts 0, 1 and 2 reconnect, so at most three attempts follow
        // and later disconnects are just logged.
        if (billingRetryCount++ < 3) billingClient.startConnection(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Every file chooser request ends here; parseResult gives null when the user cancels,
            // and the WebView receives that value as is.
            3 -> filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data))
            //3

            4 -> if (resultCode == RESULT_OK) {
                // An apply_method of 0 swaps the html element's innerHTML; any other value, or no
                // result data at all, rewrites the whole document through document.write.
                val method = data?.getIntExtra("apply_method", 0)
                if (method == null || method != 0) binding.webView.evaluateJavascript("document.open(); document.write(Client.getHtml()); document.close();", null) else binding.webView.evaluateJavascript("document.querySelector('html').innerHTML = Client.getHtml()", null)
            }
            //4

            5 -> if (resultCode == RESULT_OK) {
                // Holds touch x, y and view width and height in view pixels, scaled to CSS pixels:
                // x 540 in a 1080-wide view with innerWidth 412 gives 206.
                val splitPositions = data!!.getFloatArrayExtra("splitPositions")!!
                runJavascript("document.elementFromPoint(${splitPositions[0]} * (window.innerWidth/${splitPositions[2]}), ${splitPositions[1]} * (window.innerHeight/${splitPositions[3]})).innerHTML= Client.getSplitHtml()")
            }
            //5

            7 -> if (resultCode == RESULT_OK) {
                // Comes from the bindCssJs picker, which allows multiple selection and offers only
                // CSS and JavaScript types when mimeTypeFilter is on; one file arrives in
                // data.data with its type from resolveType, several arrive in clipData with types
                // from its description.
                val uri = data!!.data
                if (uri != null) bindDocument(arrayOf(wrapContent(readUriContent(uri), data.resolveType(this)!!)))
                else {
                    if (data.clipData?.itemCount!! > 0) {
                        val bindingFragments = arrayListOf<String>()
                        for (i in 0 until data.clipData!!.itemCount) bindingFragments.add(wrapContent(readUriContent(data.clipData!!.getItemAt(i).uri), data.clipData!!.description.getMimeType(i)))
                        bindDocument(bindingFragments.toTypedArray())
                    }
                }
            }
        }
    }

    override fun onBackPressed() {
        // Back walks the WebView history first and leaves the activity only when there is none.
        if (binding.webView.canGoBack()) binding.webView.goBack() else super.onBackPressed()
    }

    override fun onCreate(bundle: Bundle?) {
        // Runs before super.onCreate, using only SharedPreferences and a toast.
        showLibMessage()
        super.onCreate(bundle)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        // Gives the layout's binding expressions this activity and the view model.
        binding.activity = this
        binding.viewModel = viewModel
        binding.setWebViewClient(WebClient())
        binding.setWebChromeClient(ChromeClient())
        // Every evaluateJavascript string in this class calls into this bridge under the name
        // "Client".
        binding.webView.addJavascriptInterface(JsBridge(), "Client")
        binding.addressField.addTextChangedListener(AddressWatcher(this))
        binding.addressField.setAdapter(addressAdapter)
        // The helper is initialised once per process; the provider is retained here and released
        // in onDestroy, and if its engine does not exist yet, EngineCreatedHandler is registered
        // for its creation instead of setting the provider now.
        adblockHelper = AdblockHelper.get().also {
            if (!it.isInit) it.init(this, filesDir.absolutePath, "ADBLOCK")
            if (it.provider.engine == null) it.provider.apply {
                retain(true)
                addEngineCreatedListener(EngineCreatedHandler(this@MainActivity))
            }
            else binding.webView.setProvider(it.provider.apply { retain(true) })
        }
        // The home page loads only on a fresh start not driven by a view or share intent; after
        // recreation, onRestoreInstanceState restores the WebView history.
        if (!handleLaunchIntent() && bundle == null) binding.webView.loadUrl(AppPrefs.preferences.getString("homePage", "https://webeditor.example/home/index.html")!!)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The cast to MenuBuilder makes icons show in the overflow menu.
        menuInflater.inflate(R.menu.menu_main, menu)
        (menu as MenuBuilder).setOptionalIconsVisible(true)
        // MainCallback observes inspectMode for the activity's lifetime with this menu.
        viewModel.inspectMode.observe(this, MainCallback(menu))
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Balances the retain(true) made in onCreate.
        adblockHelper.provider.release()
    }

    override fun onDownloadStart(url: String, userAgent: String, contentDisposition: String, mimetype: String, contentLength: Long) {
        if (URLUtil.isNetworkUrl(url)) {
            // Storage permission is requested only on API 23 to 28; the stored lambda repeats this
            // exact call once request 2 is granted.
            if (Build.VERSION.SDK_INT in 23..28 && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 2)
                writePermissionCallback = { onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength) }
                return
            }
            val downloadManager = getSystemService(DOWNLOAD_SERVICE) as DownloadManager
            // The WebView's cookie and user agent are forwarded, so the server sees the same
            // session as the page.
            val title = URLUtil.guessFileName(url, contentDisposition, mimetype)
            val request = DownloadManager.Request(url.toUri())
                .addRequestHeader("Cookie", CookieManager.getInstance().getCookie(url))
                .addRequestHeader("User-Agent", userAgent)
                .setMimeType(mimetype)
                .setTitle(title)
                .setDescription("Downloading")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimetype))
                .apply {
                    @Suppress("DEPRECATION")
                    allowScanningByMediaScanner()
                }
            // From here the system DownloadManager runs the transfer and notifies on completion.
            downloadManager.enqueue(request)
            showInfo(getString(R.string.download_started))
        } else showError(getString(R.string.cant_download_url))
    }

    //Download

    override fun onEditorAction(textView: TextView?, id: Int, keyEvent: KeyEvent?): Boolean {
        // Loads the typed text on Enter (IME_NULL) or Go; any action hides the keyboard and is
        // reported handled.
        if (id == EditorInfo.IME_NULL || id == EditorInfo.IME_ACTION_GO) binding.webView.loadUrl(textView?.text.toString())
        hideKeyboard(textView!!)
        return true
    }

    override fun onFocusChange(textField: View, hasFocus: Boolean) {
        // On focus the field shows the full URL, selected, with no drawables; on blur it empties
        // and pushes the URL into viewModel.address.
        val editText = textField as EditText
        if (hasFocus) {
            editText.setText(binding.webView.url)
            editText.selectAll()
            editText.setCompoundDrawables(null, null, null, null)
        } else {
            editText.setText("")
            viewModel.address.value = binding.webView.url
            hideKeyboard(textField)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent must come first, because handleLaunchIntent reads the activity's current
        // intent.
        setIntent(intent)
        handleLaunchIntent()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Starts the edit round trip: the page serializes itself and calls Client.edit.
            R.id.edit -> binding.webView.evaluateJavascript("Client.edit(new XMLSerializer().serializeToString(document))", null)

            R.id.requestDesktop -> {
                // Toggles desktop mode: a user agent from preferences plus overview mode and a
                // wide viewport when checked, then a reload so the server sees the new agent.
                item.isChecked = !item.isChecked
                binding.webView.apply {
                    settings.userAgentString = if (item.isChecked) AppPrefs.preferences.getString("userAgentDesktop", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/91.0.4472.77 Safari/537.36")!! else AppPrefs.preferences.getString("userAgentMobile", "")!!
                    settings.loadWithOverviewMode = item.isChecked
                    settings.useWideViewPort = item.isChecked
                    setInitialScale(100)
                    reload()
                }
            }
            //requestDesktop

            R.id.bindCssJs -> startActivityForResult(Intent(Intent.ACTION_OPEN_DOCUMENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType("*/*")
                .putExtra(Intent.EXTRA_MIME_TYPES, if (AppPrefs.preferences.getBoolean("mimeTypeFilter", true)) arrayOf("text/css", "text/javascript", "application/javascript") else arrayOf("text/*", "application/*"))
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true),
                7)
            //bindCssJs

            R.id.settings -> startActivity(Intent(this, SettingsActivity::class.java))
            // Gets only a weak reference, so the dialog does not keep the WebView reachable by
            // itself.
            R.id.injectJavaScript -> InjectFragment().apply { webView = WeakReference(binding.webView) }.show(supportFragmentManager, null)
            R.id.manageCookies -> {
                // Shows the current URL's cookies in monospace; CookieSaveListener stores the
                // edited text on Save.
                val cookie = CookieManager.getInstance().getCookie(binding.webView.url)
                val editText = EditText(this).apply {
                    setText(cookie ?: "")
                    typeface = Typeface.MONOSPACE
                    textSize = 12f
                    if (cookie.isNullOrBlank()) hint = "No cookies yet! You can set them manually though!"
                }
                MaterialAlertDialogBuilder(this).apply {
                    setView(editText)
                    setPositiveButton("Save", CookieSaveListener(this@MainActivity, editText))
                    setNegativeButton("Close", null)
                }.show()
            }

            R.id.vip -> {
                // Asks for details of the "vip_subs" subscription; MainCallback receives them.
                val skuJsonList = listOf("vip_subs")
                val params = SkuDetailsParams.newBuilder().setSkusList(skuJsonList).setType(BillingClient.SkuType.SUBS).build()
                billingClient.querySkuDetailsAsync(params, MainCallback(this))
            }

            R.id.visualEdit -> {
                item.isChecked = !item.isChecked
                // A checked item builds "document.designMode='on'", and an unchecked one builds
                // 'off'.
                ThemeUtils.setDesignMode(binding.webView, "document.designMode=" + if (item.isChecked) "'on'" else "'off'")
            }

            // Flips inspect mode; a null value stays null.
            R.id.inspect_mode -> viewModel.inspectMode.value = viewModel.inspectMode.value?.let { !it }
            R.id.exit -> finish()
            R.id.about -> startActivity(Intent(this, AboutActivity::class.java))
            else -> {}
        }
        // Every item also goes to the superclass after its own handling.
        return super.onOptionsItemSelected(item)
    }

    override fun onPostCreate(bundle: Bundle?) {
        super.onPostCreate(bundle)
        // Update check answered by ResponseHandler code 1, with caching off; the policy allows a
        // 5000 ms timeout, 5 retries and a backoff of 1, so the timeout never grows.
        val updateRequest = GsonRequest("=", AppUpdate::class.java, ResponseHandler(this, 1))
        updateRequest.setShouldCache(false)
        requestQueue.add(updateRequest)
        updateRequest.setRetryPolicy(DefaultRetryPolicy(5000, 5, 1f))
        // Starts an in-app review flow; ReviewFlowListener gets its result.
        val reviewManager = ReviewManagerFactory.create(this)
        reviewManager.requestReviewFlow().addOnCompleteListener(ReviewFlowListener(reviewManager, this))
        // Connects billing; onBillingSetupFinished and onBillingServiceDisconnected receive the
        // outcome.
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build()
        billingClient.startConnection(this)
        // When the stored appVersionCode differs from the value written here, it is updated and
        // one extra request goes to ResponseHandler code 0 with 3 retries; later starts skip it.
        if (AppPrefs.preferences.getInt("appVersionCode", 0) != 404) AppPrefs.preferences.edit { putInt("appVersionCode", 404) }.also { requestQueue.add(StringRequest("=", ResponseHandler(this, 0), null).apply { setRetryPolicy(DefaultRetryPolicy(5000, 3, 1f)) }) }
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // designMode is queried asynchronously; DesignModeCallback updates the menu when the page
        // answers.
        binding.webView.evaluateJavascript("document.designMode", DesignModeCallback(menu))
        // The VIP item shows for non-VIP users once billing is ready.
        menu.findItem(R.id.vip).isVisible = !AppState.vipActive && billingClient.isReady
        menu.findItem(R.id.exit).isVisible = AppPrefs.preferences.getBoolean("showExitButton", false)
        super.onPrepareOptionsMenu(menu)
        // Always true, so the menu is displayed.
        return true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // Codes 1 and 2 run their stored action only if the first result is granted, otherwise
            // an error shows; codes 8 and 9 run theirs without checking.
            1 -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) locationPermissionCallback() else showError(getString(R.string.permission_not_granted))
            2 -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) writePermissionCallback() else showError(getString(R.string.permission_not_granted))
            8 -> readPermissionCallback()
            9 -> cameraPermissionCallback()
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Together with onSaveInstanceState, this keeps the WebView history across recreation.
        binding.webView.restoreState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        binding.webView.saveState(outState)
    }

    override fun onSharedPreferenceChanged(preferences: SharedPreferences, key: String?) {
        // Unregistered while it runs, so preference edits made here, such as removing
        // clear_web_data, do not call this method again; it is registered again at the end.
        AppPrefs.preferences.unregisterOnSharedPreferenceChangeListener(this)
        // User-agent changes take effect only when the WebView is in the matching desktop or
        // mobile mode.
        when (key) {
            "userAgentDesktop" -> if (ThemeUtils.isDesktop(binding.webView)) binding.webView.settings.userAgentString = preferences.getString(key, "")
            "userAgentMobile" -> if (!ThemeUtils.isDesktop(binding.webView)) binding.webView.settings.userAgentString = preferences.getString(key, "")
            "adblockEnabled" -> {
                // Toggling adblock updates the engine, resets the provider, reloads the page and
                // saves the flag, starting from default settings when none are stored.
                val enabled = preferences.getBoolean(key, true)
                adblockHelper.provider.engine.isEnabled = enabled
                binding.webView.setProvider(adblockHelper.provider)
                binding.webView.reload()
                val storage = adblockHelper.storage
                var settings = storage.load()
                if (settings == null) settings = AdblockSettingsStorage.getDefaultSettings(this)
                settings.isAdblockEnabled = enabled
                adblockHelper.storage.save(settings)
            }

            "clear_web_data" -> {
                // clear_web_data works as a one-shot command: each chosen item is cleared with a
                // toast, then the key is removed.
                val set = preferences.getStringSet("clear_web_data", setOf())!!
                for (value: String in set) when (value) {
                    "cache" -> {
                        binding.webView.clearCache(true)
                        showSuccess(getString(R.string.cache_cleared))
                    }

                    "form_data" -> {
                        binding.webView.clearFormData()
                        showSuccess(getString(R.string.form_data_cleared))
                    }

                    "cookies" -> {
                        WebStorage.getInstance().deleteAllData()
                        CookieManager.getInstance().removeAllCookies(null)
                        showSuccess(getString(R.string.cookies_cleared))
                    }
                }
                preferences.edit().remove(key).apply()
            }

            "swipeRefresh" -> viewModel.swipeRefresh.value = preferences.getBoolean(key, true)
            else -> {}
        }
        AppPrefs.preferences.registerOnSharedPreferenceChangeListener(this)
    }

    override fun onStart() {
        super.onStart()
        // Registers this activity so onSharedPreferenceChanged applies preference edits to the
        // WebView.
        AppPrefs.preferences.registerOnSharedPreferenceChangeListener(this)
    }

    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        // In inspect mode the first ACTION_DOWN sends the element under the finger, with
        // coordinates and view size, to Client.onSplitEdit and then turns inspect mode off;
        // returning false still lets the WebView handle the touch.
        if (motionEvent.action == MotionEvent.ACTION_DOWN && viewModel.inspectMode.value!!) {
            val splitPositions = floatArrayOf(motionEvent.x, motionEvent.y, view.width.toFloat(), view.height.toFloat())
            runJavascript("Client.onSplitEdit(document.elementFromPoint(${splitPositions[0]} * (window.innerWidth/${splitPositions[2]}), ${splitPositions[1]} * (window.innerHeight/${splitPositions[3]})).outerHTML, ${splitPositions.contentToString()})")
            viewModel.inspectMode.value = false
            return false
        }
        return view.performClick()
    }

    private fun wrapContent(content: String, type: String): String {
        // Only "text/css" becomes a style block; every other type, for example "text/javascript"
        // or "application/json", becomes a script block.
        return if (type == "text/css") "<style>$content</style>" else "<script>$content</script>"
    }

    private fun bindDocument(nodes: Array<String>) {
        // The nodes are stored before the page serializes itself and calls Client.bind, which
        // reads them.
        bindingNodes = nodes
        binding.webView.evaluateJavascript("Client.bind(new XMLSerializer().serializeToString(document))", null)
    }

    private fun readUriContent(uri: Uri): String {
        // Reads the whole file as UTF-8 text and closes the stream afterwards.
        return contentResolver.openInputStream(uri)!!.bufferedReader().use { it.readText() }
    }

    inner class ChromeClient : WebChromeClient() {
        /**
         * When displayLogMessages is on, each level maps to a toast style; returning true marks
         * every message handled.
         */
        override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
            if (AppPrefs.preferences.getBoolean("displayLogMessages", false))
                when (consoleMessage.messageLevel()) {
                    ConsoleMessage.MessageLevel.DEBUG -> showSuccess(consoleMessage.message())
                    ConsoleMessage.MessageLevel.ERROR -> showError(consoleMessage.message())
                    ConsoleMessage.MessageLevel.WARNING -> showWarning(consoleMessage.message())
                    ConsoleMessage.MessageLevel.LOG, ConsoleMessage.MessageLevel.TIP -> showInfo(consoleMessage.message())
                    else -> Toasty.normal(this@MainActivity, consoleMessage.message()).show()
                }
            return true
        }

        override fun onGeolocationPermissionsShowPrompt(origin: String, callback: GeolocationPermissions.Callback) {
            super.onGeolocationPermissionsShowPrompt(origin, callback)
            // If location is already granted, the origin is allowed and remembered; otherwise
            // request 1 asks first and the stored lambda grants afterwards.
            if (ContextCompat.checkSelfPermission(this@MainActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) callback.invoke(origin, true, true)
            else {
                ActivityCompat.requestPermissions(this@MainActivity, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 1)
                locationPermissionCallback = { callback.invoke(origin, true, true) }
            }
        }

        /**
         * Undoes onShowCustomView by restoring the system UI and removing the decor view's last
         * child, which is the view added there.
         */
        override fun onHideCustomView(): Unit = (window.decorView as ViewGroup).let {
            @Suppress("deprecation") it.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
            it.removeViewAt(it.childCount - 1)
        }

        override fun onPermissionRequest(request: PermissionRequest?) {
            // Kept for the Allow handler's check of which resources the page asked for.
            val resources = request!!.resources
            // The page gets the camera or microphone only when the user allows its origin.
            MaterialAlertDialogBuilder(this@MainActivity).apply {
                setMessage("${request.origin} wants to use your camera or microphone")
                setNegativeButton("Deny") { _, _ -> request.deny() }
                setOnCancelListener { request.deny() }
                // Allow either grants the requested resources at once or first asks for CAMERA and
                // RECORD_AUDIO under code 9 and grants them from cameraPermissionCallback.
                setPositiveButton("Allow") { _, _ ->
                    if (resources.contains(PermissionRequest.RESOURCE_VIDEO_CAPTURE)
                        || (request.resources.contains(PermissionRequest.RESOURCE_AUDIO_CAPTURE) && ContextCompat.checkSelfPermission(this@MainActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                        || ContextCompat.checkSelfPermission(this@MainActivity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this@MainActivity, arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO), 9)
                        cameraPermissionCallback = { request.grant(request.resources) }
                    } else request.grant(request.resources)
                }
            }.show()
        }

        override fun onProgressChanged(webView: WebView, progress: Int) {
            super.onProgressChanged(webView, progress)
            // A finished load reports 0, so 100 becomes 0 while 57 stays 57.
            viewModel.progress.value = if (progress == 100) 0 else progress
        }

        override fun onReceivedTitle(view: WebView, title: String) {
            super.onReceivedTitle(view, title)
            // A title received from the page replaces the URL placeholder.
            viewModel.title.value = title
        }

        override fun onShowCustomView(view: View, callback: CustomViewCallback) {
            (window.decorView as ViewGroup).run {
                // Hides the system bars in sticky immersive mode, then places the fullscreen view
                // on top of the decor view.
                @Suppress("deprecation") systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                addView(view)
                view.bringToFront()
            }
        }

        override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams): Boolean {
            // Stores the callback before launching, because onActivityResult answers it when
            // request 3 returns.
            this@MainActivity.filePathCallback = filePathCallback
            this@MainActivity.startActivityForResult(fileChooserParams.createIntent(), 3)
            return true
        }
    }
}
