package app.crashreport

import android.os.Build
import app.application.XTSApplication
import app.report.ReportHelper
import javax.inject.Inject
import settings.Preferences

/** Device details of a crash report. */
class McInfo(val deviceKey: String, private val model: String, private val serial: String) {
    fun model() = model
    fun serial() = serial
}

/**
 * Device details for crash reports: the device key the device-management agent gave this
 * device (setting "deviceKey"), its model and serial number.
 */
class McUtils @Inject constructor(private val app: XTSApplication) {
    fun info() = McInfo(Preferences.get("deviceKey").orEmpty(), Build.MODEL.orEmpty(), ReportHelper.serialNumber())
}
