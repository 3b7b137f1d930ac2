/*
 * Carries date-time, latitude, longitude and time-zone text; each SerializedName fixes the Gson
 * JSON key to the property name.
 */
package app.exif

import com.google.gson.annotations.SerializedName

data class ExifMetaData (
    @SerializedName("dateTime")
    val dateTime: String,
    @SerializedName("latitude")
    val latitude: String,
    @SerializedName("longitude")
    val longitude: String,
    @SerializedName("timeZone")
    val timeZone: String,
)
