/*
 * Requests presigned URLs for a list of app fonts by posting their ids to the device's server,
 * then reports the parsed reply through a callback. fetchPresignedUrls stores the caller's
 * callback and builds a POST request through buildFontRequest and toJsonBody. It hands that
 * request to NetworkHelper with this object as the NetworkCallback. NetworkHelper later calls
 * onSuccess or onFailure, and both route through notifyCallback to the stored callback. The
 * callback field is a single slot, so a second fetch made before the first one answers replaces
 * the callback that both replies reach.
 */
package net.quaritor.snap.module.customfont

import app.database.entity.AppFontDetailsEntity
import requests.FontDetailsItem
import requests.FontDetailsRequest
import customfont.CustomFontPresignedURLResponse
import preferences.AppSharedPreferences
import net.quaritor.snap.utils.GsonHelper
import net.quaritor.snap.utils.NetworkCallback
import net.quaritor.snap.utils.NetworkHelper
import app.network.HttpMethod
import app.network.NetworkRequest
import app.network.NetworkResponse
import javax.inject.Inject

class FontPresignedUrlManager @Inject constructor(
    private val networkHelper: NetworkHelper,
    private val gsonHelper: GsonHelper,
    private val appSharedPreferences: AppSharedPreferences
) : NetworkCallback {
    /**
     * Must be set by fetchPresignedUrls before any network reply reaches notifyCallback, because
     * reading an unset lateinit property throws.
     */
    private lateinit var fontPresignedUrlCallback: FontPresignedUrlCallback

    private fun buildFontRequest(deviceId: String, fontDetailsList: List<AppFontDetailsEntity>): NetworkRequest {
        // Plain concatenation: the path is appended directly after the stored server URL, so any
        // separating slash must already end that stored URL.
        val fontPresignedUrlEndPoint =
            appSharedPreferences.getServerUrl(deviceId) + "device/apps/fontFaces"

        return NetworkRequest().apply {
            setBody(toJsonBody(fontDetailsList))
            setUrl(fontPresignedUrlEndPoint)
            setDeviceId(deviceId)
            setMethod(HttpMethod.POST)
        }
    }

    private fun toJsonBody(fontDetailsList: List<AppFontDetailsEntity>): String {
        val fontDetailItemList = mutableListOf<FontDetailsItem>()
        fontDetailsList.forEach {
            // Each entity yields one item, with its fontId passed as both constructor arguments;
            // an empty list still produces a request holding an empty item list.
            fontDetailItemList.add(FontDetailsItem(it.fontId, it.fontId))
        }
        val fontRequest = FontDetailsRequest(fontDetailItemList)
        return gsonHelper.fromObjectToString(fontRequest)
    }

    private fun notifyCallback(success: Boolean, response: CustomFontPresignedURLResponse?, responseCode: Int) {
        fontPresignedUrlCallback.onResult(success, response, responseCode)
    }

    fun fetchPresignedUrls(
        deviceId: String,
        fontDetailsList: List<AppFontDetailsEntity>,
        fontPresignedUrlCallback: FontPresignedUrlCallback
    ) {
        this.fontPresignedUrlCallback = fontPresignedUrlCallback
        networkHelper.sendRequest(buildFontRequest(deviceId, fontDetailsList), this)
    }

    /**
     * Transport failures pass the response's own code and no model.
     */
    override fun onFailure(response: NetworkResponse) {
        notifyCallback(
            success = false,
            null,
            responseCode = response.getResponseCode()
        )
    }

    /**
     * success is true only when the body is non-empty and the parsed model reports isSuccess; the
     * other two outcomes also pass code 200, so callers must check success rather than the code.
     */
    override fun onSuccess(response: NetworkResponse) {
        val responseBody = response.getResponseBody()
        if (!responseBody.isNullOrEmpty()) {
            val fontPresignedUrlResponseModel =
                gsonHelper.fromJson(responseBody, CustomFontPresignedURLResponse::class.java)
            if (fontPresignedUrlResponseModel.isSuccess) {
                notifyCallback(
                    success = true,
                    fontPresignedUrlResponseModel,
                    responseCode = 200
                )
            } else {
                // On a server-reported failure the parsed model is still passed along with success
                // false.
                notifyCallback(
                    success = false,
                    fontPresignedUrlResponseModel,
                    responseCode = 200
                )
            }
        } else {
            // A null or empty body counts as failure with no model.
            notifyCallback(
                success = false,
                null,
                responseCode = 200
            )
        }
    }
}
