/*
 * configureHttpWebViewSettings parses the JSON once. It then copies each flag onto WebSettings and
 * the view's scroll bars, and finally sets or clears the download listener. Each call overwrites
 * every setting it touches, so calling it again on the same view applies changed settings.
 */
package net.quaritor.snap.module.lockdown.utils.webviewsettings

import android.webkit.CookieManager
import android.webkit.WebView
import com.google.gson.Gson
import net.quaritor.snap.mcconnect.lockdown.WebViewSettings
import net.quaritor.snap.utils.UiHelper

/**
 * Applies the lockdown profile's web view settings (stored as JSON with the lockdown app) to the
 * kiosk's web browser. Without stored settings the WebViewSettings defaults apply. When downloads are allowed, a download link is
 * fetched by FetchUrlMimeTypeTask with the page's cookies.
 */
object WebViewConfigurator {

    fun configureHttpWebViewSettings(webView: WebView, webViewSettingsJson: String?, uiHelper: UiHelper) {
        // A null JSON string means the WebViewSettings defaults. A new Gson is made on each call.
        val config = webViewSettingsJson?.let { Gson().fromJson(it, WebViewSettings::class.java) } ?: WebViewSettings()
        webView.settings.apply {
            @Suppress("DEPRECATION")
            saveFormData = config.isSaveFormData()
            setGeolocationEnabled(config.isGeolocationEnabled())
            cacheMode = config.readCacheMode()
            javaScriptEnabled = config.isJavaScriptEnabled()
            setNeedInitialFocus(config.isNeedInitialFocus())
            domStorageEnabled = config.isDomStorageEnabled()
            setSupportZoom(config.isSupportZoom())
            builtInZoomControls = config.isBuiltInZoomControlsEnabled()
            useWideViewPort = config.isWideViewPortEnabled()
            javaScriptCanOpenWindowsAutomatically = config.isJavaScriptCanOpenWindowsAutomatically()
            allowFileAccess = config.isAllowFileAccess()
            @Suppress("DEPRECATION")
            allowFileAccessFromFileURLs = config.isAllowFileAccessFromFileURLs()
            @Suppress("DEPRECATION")
            allowUniversalAccessFromFileURLs = config.isAllowUniversalAccessFromFileURLs()
        }
        webView.isVerticalScrollBarEnabled = config.isVerticalScrollBarEnabled()
        webView.isHorizontalScrollBarEnabled = config.isHorizontalScrollBarEnabled()
        if (config.isAllowDownload()) {
            // The content-disposition, MIME type and length arguments are dropped.
            // FetchUrlMimeTypeTask gets the URL, the cookies read for that URL at the moment of
            // the click, and the user agent.
            webView.setDownloadListener { url, userAgent, _, _, _ ->
                FetchUrlMimeTypeTask(webView.context, url, CookieManager.getInstance().getCookie(url), userAgent, uiHelper).start()
            }
        } else {
            // The listener is cleared so that one set by an earlier call with downloads allowed
            // does not stay on the same view.
            webView.setDownloadListener(null)
        }
    }
}
