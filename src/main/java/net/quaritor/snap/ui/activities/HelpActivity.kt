/*
 * Shows the active device's help page in a WebView with a loading indicator. onCreate injects
 * dependencies, captures the active device ID once, sets up the views and toolbar, then loads the
 * device record's helpUrl with ProgressWebViewClient toggling the progress bar. onResume writes
 * the captured device ID and its tenant back into appConfig, so returning to this screen restores
 * the device it was opened for. onDestroy stops and destroys the WebView before the base teardown.
 */
package net.quaritor.snap.ui.activities

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.appcompat.view.ActionMode
import com.google.inject.Inject
import net.quaritor.snap.R
import net.quaritor.snap.guice.ServiceLocator
import net.quaritor.snap.model.DeviceIdStore
import net.quaritor.snap.ui.activities.base.BaseActivity

class HelpActivity : BaseActivity() {
    lateinit var webView: WebView
    lateinit var webViewProgressBar: ProgressBar

    @Inject
    lateinit var appConfig: DeviceIdStore
    /**
     * Set once in onCreate and reused in onResume, which always runs after onCreate, so it is
     * initialized by then.
     */
    lateinit var deviceId: String

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ServiceLocator.getInstance().injector.injectMembers(this)
        // Must follow injectMembers, since appConfig is injected.
        deviceId = appConfig.getActiveDeviceId()
        setContentView(R.layout.help_page_layout)
        initViews()
        val channelRecord = globalSettingsManager.getDeviceRecord(deviceId)
        // Without a device record no client is set and no URL is loaded, so the page stays blank.
        if (channelRecord != null) {
            setWebViewClient()
            webView.loadUrl(channelRecord.helpUrl)
        }
    }

    private fun initViews() {
        webView = findViewById<WebView>(R.id.webViewHelpPage)!!
        webViewProgressBar = findViewById<ProgressBar>(R.id.webViewProgressBar)!!
        handleActionBar()
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setTitle("")
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_back)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun handleActionBar() {
        val actionbarView = findViewById<View>(R.id.app_bar_layout_help_activity)
        handleStatusBarInsets(actionbarView)
        handleNavigationBarInsets(findViewById(R.id.root_layout_help_activity))
    }


    private fun setWebViewClient() {
        // webView and webViewProgressBar are assigned in initViews, which must run first.
        webView.webViewClient = ProgressWebViewClient(webViewProgressBar)
    }

    override fun onDestroy() {
        // Focus is cleared and loading stopped before destroy, and all of this happens before
        // super.onDestroy.
        webView.clearFocus()
        webView.stopLoading()
        webView.destroy()
        super.onDestroy()
    }

    override fun onSupportActionModeStarted(mode: ActionMode) {
        super.onSupportActionModeStarted(mode)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        appConfig.resetDeviceId(deviceId)
        // The tenant ID is the app ID mapped to the captured device, keeping both settings
        // consistent with deviceId.
        appConfig.setTenantId(appConfig.getAppIdFor(deviceId))
    }

    /**
     * Shows the progress bar when a page starts and removes it from the layout (GONE) when loading
     * finishes.
     */
    class ProgressWebViewClient(private val progressBar: ProgressBar) : WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            progressBar.visibility = View.VISIBLE
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            progressBar.visibility = View.GONE
        }
    }

}
