/*
 * Holds the flags used to configure a WebView. Gson fills it from the JSON keys named in each
 * SerializedName, and any key that is absent keeps its constructor default. Every property is
 * private, so callers read values through the is-prefixed getters and readCacheMode. As a
 * Parcelable, writeToParcel writes sixteen ints in constructor order and SettingsParcelCreator
 * reads them back by position, so the constructor and both lists must stay in the same order.
 */
package net.quaritor.snap.mcconnect.lockdown

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor, which lets
 * Gson apply the defaults for missing keys; for example {"allowDownload":true} gives downloads
 * allowed with every other field at its default. Because this is a data class, equality compares
 * all sixteen values.
 */
data class WebViewSettings(
    @SerializedName("saveFormData")
    private val saveFormData: Boolean = true,
    @SerializedName("geolocationEnabled")
    private val geolocationEnabled: Boolean = true,
    @SerializedName("cacheMode")
    private val cacheMode: Int = 1,
    @SerializedName("javaScriptEnabled")
    private val javaScriptEnabled: Boolean = true,
    @SerializedName("needInitialFocus")
    private val needInitialFocus: Boolean = true,
    @SerializedName("domStorageEnabled")
    private val domStorageEnabled: Boolean = true,
    @SerializedName("supportZoom")
    private val supportZoomEnabled: Boolean = true,
    @SerializedName("builtInZoomControlsEnabled")
    private val builtInZoomControlsEnabled: Boolean = true,
    @SerializedName("wideViewPortEnabled")
    private val wideViewPortEnabled: Boolean = true,
    @SerializedName("javaScriptCanOpenWindowsAutomatically")
    private val javaScriptCanOpenWindowsAutomatically: Boolean = true,
    @SerializedName("allowDownload")
    private val allowDownload: Boolean = false,
    @SerializedName("isVerticalScrollBarEnabled")
    private val isVerticalScrollBarEnabled: Boolean = true,
    @SerializedName("isHorizontalScrollBarEnabled")
    private val isHorizontalScrollBarEnabled: Boolean = true,
    @SerializedName("allowFileAccessFromFileURLs")
    private val allowFileAccessFromFileURLs: Boolean = false,
    @SerializedName("allowUniversalAccessFromFileURLs")
    private val allowUniversalAccessFromFileURLs: Boolean = false,
    @SerializedName("allowFileAccess")
    private val allowFileAccess: Boolean = true
) : Parcelable {

    fun isJavaScriptCanOpenWindowsAutomatically(): Boolean = javaScriptCanOpenWindowsAutomatically

    fun isJavaScriptEnabled() = javaScriptEnabled

    fun isNeedInitialFocus(): Boolean = needInitialFocus

    fun isSaveFormData(): Boolean = saveFormData

    // The JSON key for this value is supportZoom, not the property name.
    fun isSupportZoom(): Boolean = supportZoomEnabled

    fun isWideViewPortEnabled(): Boolean = wideViewPortEnabled

    fun isHorizontalScrollBarEnabled(): Boolean = isHorizontalScrollBarEnabled

    fun isVerticalScrollBarEnabled(): Boolean = isVerticalScrollBarEnabled

    fun isAllowDownload(): Boolean = allowDownload

    fun isAllowFileAccess(): Boolean = allowFileAccess

    fun isAllowFileAccessFromFileURLs(): Boolean = allowFileAccessFromFileURLs

    fun isAllowUniversalAccessFromFileURLs(): Boolean = allowUniversalAccessFromFileURLs

    fun isBuiltInZoomControlsEnabled(): Boolean = builtInZoomControlsEnabled

    // Returns the stored integer unchanged, with no range check; the default is 1.
    fun readCacheMode(): Int = cacheMode

    fun isDomStorageEnabled(): Boolean = domStorageEnabled

    fun isGeolocationEnabled(): Boolean = geolocationEnabled

    // Zero means the parcel carries no file descriptors.
    override fun describeContents() = 0

    // Booleans are written as 1 or 0 and cacheMode as its own int in the third slot; adding a
    // field anywhere but the end shifts every later read in createFromParcel.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (saveFormData) 1 else 0)
        dest.writeInt(if (geolocationEnabled) 1 else 0)
        dest.writeInt(cacheMode)
        dest.writeInt(if (javaScriptEnabled) 1 else 0)
        dest.writeInt(if (needInitialFocus) 1 else 0)
        dest.writeInt(if (domStorageEnabled) 1 else 0)
        dest.writeInt(if (supportZoomEnabled) 1 else 0)
        dest.writeInt(if (builtInZoomControlsEnabled) 1 else 0)
        dest.writeInt(if (wideViewPortEnabled) 1 else 0)
        dest.writeInt(if (javaScriptCanOpenWindowsAutomatically) 1 else 0)
        dest.writeInt(if (allowDownload) 1 else 0)
        dest.writeInt(if (isVerticalScrollBarEnabled) 1 else 0)
        dest.writeInt(if (isHorizontalScrollBarEnabled) 1 else 0)
        dest.writeInt(if (allowFileAccessFromFileURLs) 1 else 0)
        dest.writeInt(if (allowUniversalAccessFromFileURLs) 1 else 0)
        dest.writeInt(if (allowFileAccess) 1 else 0)
    }

    companion object {

        /**
         * Android finds this static CREATOR field by name when unparcelling, and JvmField exposes
         * it as a plain static field rather than through a getter.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<WebViewSettings> = SettingsParcelCreator()
    }

    class SettingsParcelCreator : Parcelable.Creator<WebViewSettings> {

        /**
         * Arguments are matched by position to writeToParcel slot for slot; any nonzero int
         * becomes true, and the third value is passed through unchanged as cacheMode.
         */
        override fun createFromParcel(parcel: Parcel) =
            WebViewSettings(
                (parcel.readInt() != 0),
                (parcel.readInt() != 0),
                (parcel.readInt()),
                (parcel.readInt() != 0),
                (parcel.readInt() != 0),
                (parcel.readInt() != 0),
                (parcel.readInt() != 0),
                (parcel.readInt() != 0),
                (parcel.readInt() != 0),
                (parcel.readInt() != 0),
                (parcel.readInt() != 0),
                (parcel.readInt() != 0),
                (parcel.readInt() != 0),
                (parcel.readInt() != 0),
                (parcel.readInt() != 0),
                (parcel.readInt() != 0)
            )


        /**
         * Returns an array of the requested size with every slot null, as the Parcelable.Creator
         * contract expects.
         */
        override fun newArray(size: Int) = arrayOfNulls<WebViewSettings?>(size)
    }
}
