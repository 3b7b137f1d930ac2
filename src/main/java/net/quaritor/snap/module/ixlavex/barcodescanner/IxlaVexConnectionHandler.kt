/*
 * Runs one barcode scan through an external scanner app over an IPC socket and hands at most one
 * result back to the caller's loader. initiateIxlaVexConnection first looks up the scanner app's
 * socket and shows a close-app dialog if none matches. Otherwise it connects on a background
 * coroutine, swaps the JS loader for a native progress dialog, starts a timeout timer and sends a
 * single "Data" request. Whichever comes first among a response, the timeout, a user cancel or an
 * error reaches deliverResult, and the synchronized claimResult flag lets only that first path
 * through. The volatile flags are shared by the coroutine, the Timer thread and the main thread,
 * and are reset when each scan starts.
 */
package net.quaritor.snap.module.ixlavex.barcodescanner

import android.content.Context
import android.content.DialogInterface
import android.view.View
import app.constants.AppConstants
import app.ipc.Socket
import app.xts.XtsService
import com.google.inject.Inject
import dialogs.DialogStyle
import status.BarcodeScannerStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import config.BarcodeScannerConfiguration
import config.BarcodeScannerSettings
import net.quaritor.snap.R
import net.quaritor.snap.module.cordova.AndroidProgressDialog
import net.quaritor.snap.utils.DialogFactory
import net.quaritor.snap.utils.GsonHelper
import net.quaritor.snap.utils.Logger
import net.quaritor.ixlavex.error.XTSException
import net.quaritor.ixlavex.error.authentication.SignatureMismatchException
import net.quaritor.ixlavex.ipc.model.Request
import net.quaritor.ixlavex.ipc.model.XTSResponse
import org.json.JSONException
import org.json.JSONObject
import connector.ScannerConnector
import java.util.Timer
import java.util.TimerTask

/**
 * Keeps per-scan state in fields, so a new initiateIxlaVexConnection call replaces the loader,
 * context and configuration of the previous one.
 */
class IxlaVexConnectionHandler {

    // Injected through Guice
    @Inject
    private lateinit var gsonHelper: GsonHelper

    @Inject
    private lateinit var dialogHelper: DialogFactory

    /**
     * Native dialog shown while the request is in flight; its cancel listener ends the scan
     * through stopScanner.
     */
    private var progressDialog: AndroidProgressDialog? = null
    private var scannerLoader: IHandleScannerLoader? = null
    private var context: Context? = null
    private var configuration: BarcodeScannerConfiguration? = null
    private var timer: Timer? = null
    /**
     * Set by the timeout path; handleCallback reads it so a response that arrives after the
     * timeout is dropped.
     */
    @Volatile
    private var timedOut = false
    /**
     * False while the request is outstanding and true once sendRequests returns, so the Timer task
     * can tell whether it still needs to cancel.
     */
    @Volatile
    private var responseReceived = false
    /**
     * One-shot guard for the current scan, reset at scan start and taken only through claimResult.
     */
    @Volatile
    private var resultDelivered = false

    /**
     * Points at the latest scan's client so stopScanner can disconnect it from the main thread.
     */
    private var ixlaVexClient: XtsService? = null

    /**
     * SupervisorJob keeps one failed scan coroutine from cancelling the scope, so later scans can
     * still launch on it.
     */
    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())

    /**
     * Atomic test-and-set: the first caller after a reset gets true and every later caller gets
     * false. Example: the timer fires and claims, then the response arrives and handleCallback's
     * claim returns false, so the loader gets no second callback.
     */
    private fun claimResult(): Boolean = synchronized(this) {
        if (resultDelivered) false else { resultDelivered = true; true }
    }

    /**
     * Marks the shared configuration CANCELLED with the given message, but only if no other path
     * has already delivered.
     */
    private fun cancelWithMessage(message: String) {
        if (!claimResult()) return
        configuration?.status = BarcodeScannerStatus.CANCELLED
        configuration?.errorMessage = message
        configuration?.let {
            deliverResult(it)
        }
    }

    private fun handleTimeOut() {
        Logger.logDebug("[IxlaVexConnectionHandler][handleTimeOut]")
        // Set before cancelling, so a response that lands at the same moment is refused by
        // handleCallback even before claimResult runs.
        timedOut = true
        cancelWithMessage(context?.getString(R.string.barcode_scanner_time_out).toString())
    }

    private fun hideJsLoader() {
        Logger.logDebug("[IxlaVexConnectionHandler][hideJsLoader]")
        scannerLoader?.hideLoader()
    }

    private fun hideNativeLoader() {
        Logger.logDebug("[IxlaVexConnectionHandler][hideNativeLoader]")
        if (progressDialog?.isShowing == true) {
            progressDialog?.dismiss()
        }
    }

    private fun initiateTimerAndLoader() {
        Logger.logDebug("[IxlaVexConnectionHandler][initiateTimerAndLoader] ")
        hideJsLoader()
        displayNativeLoader()
        startTimeoutTimer()
    }

    /**
     * The socket map is keyed by package name, so one matching key is enough to count the scanner
     * app as installed.
     */
    private fun isAnyPackageInstalled(allowedClientPackages: List<String>): Boolean {
        val mdmClientLocatorPackage = getInstalledScannerApps()
        for (entry in mdmClientLocatorPackage.entries) {
            if (allowedClientPackages.contains(entry.key)) {
                return true
            }
        }
        return false
    }

    /**
     * Every delivery path ends here, so the native dialog is dismissed whether the scan succeeded,
     * failed or was cancelled.
     */
    private fun deliverResult(configuration: BarcodeScannerConfiguration) {
        scannerLoader?.onScannedResult(configuration)
        hideNativeLoader()
    }

    private fun stopScanner() {
        Logger.logDebug("[IxlaVexConnectionHandler][stopScanner]disconnecting js & sending cancel status")
        // The timer is stopped before cancelling so it cannot fire its own timeout message
        // afterwards.
        timer?.cancel()
        ixlaVexClient?.disconnect()
        cancelWithMessage(context?.getString(R.string.barcode_scanner_cancelled_back_press).toString())
    }

    @Throws(JSONException::class)
    private fun updateConfiguration(configuration: String, barcodeScannerConfiguration: BarcodeScannerConfiguration) {
        Logger.logDebug("[IxlaVexConnectionHandler][updateBarcodeScannerConfiguration] ")
        // Expects the keys barcodeScannerStatus (int), scannedValue, errorMessage and
        // barcodeFormat. If a key is missing, JSONException propagates to the generic catch in
        // initiateIxlaVexConnection.
        val response = JSONObject(configuration)
        // The integer status from the scanner app is mapped through
        // BarcodeScannerStatus.fromValue.
        barcodeScannerConfiguration.status  = BarcodeScannerStatus.fromValue(response.getInt("barcodeScannerStatus"))
        barcodeScannerConfiguration.scannedValue  = response.getString("scannedValue")
        barcodeScannerConfiguration.errorMessage  = response.getString("errorMessage")
        barcodeScannerConfiguration.barcodeFormat  = response.getString("barcodeFormat")
    }

    private fun setFailure(message: String, configurationObject: BarcodeScannerConfiguration) {
        configurationObject.status = BarcodeScannerStatus.FAILURE
        configurationObject.errorMessage = message
    }

    /**
     * Schedules one task on a new Timer thread after AppConstants.Timeouts.timeoutMillis, so
     * handleTimeOut runs off the main thread.
     */
    private fun startTimeoutTimer() {
        timedOut = false
        Logger.logDebug("[IxlaVexConnectionHandler][validateScannerTimer] Start timer")
        timer = Timer()
        timer?.schedule(object : TimerTask() {
            override fun run() {
                // Cancels only while no response has come and no timeout has been handled yet.
                if (!responseReceived && !timedOut) {
                    Logger.logDebug("[IxlaVexConnectionHandler][validateScannerTimer] Timeout, cancelling scanner")
                    handleTimeOut()
                } else {
                    Logger.logDebug("[IxlaVexConnectionHandler][validateScannerTimer] Timeout, scanner response from xt socket is already received so nothing to do")
                }
                // Ends the Timer once its single task has run.
                timer?.cancel()
            }
        }, AppConstants.Timeouts.timeoutMillis)
    }

    @Suppress("DEPRECATION")
    private fun displayNativeLoader() {
        Logger.logDebug("[IxlaVexConnectionHandler][displayNativeLoader]")
        // A dialog left over from an earlier scan is dismissed before the singleton is reset and
        // shown again for the current context.
        if (progressDialog?.isShowing == true) {
            Logger.logDebug("[IxlaVexConnectionHandler][displayNativeLoader] Dismissing loader")
            progressDialog?.dismiss()
        }
        AndroidProgressDialog.resetInstance()
        progressDialog = AndroidProgressDialog.getInstance(context)
            .show(
                context,
                context?.getString(R.string.barcode_scanner_progress_bar_text),
                true,
                true,
                { dia -> onProgressDialogCancelled(dia) },
                null
            )
    }

    /**
     * Cancelling the dialog counts as a user cancel and ends the scan with the back-press message.
     */
    private fun onProgressDialogCancelled(dialog: DialogInterface) {
        Logger.logDebug("[IxlaVexConnectionHandler][displayNativeLoader] cancelled scanner from scanner dialog")
        stopScanner()
    }

    private fun getInstalledScannerApps(): Map<String, Socket> {
        // Requires context to be set, which initiateIxlaVexConnection does before calling here.
        return ScannerConnector.getSockets(context!!, hardwareCategory, barcodeScannerType)
    }

    /**
     * The close button's listener finishes the scan as a failure, so the caller still gets a
     * result when the scanner app is missing.
     */
    private fun showPluginNotFoundDialog(configuration: BarcodeScannerConfiguration) {
        val dialogResponseListener: View.OnClickListener =
            View.OnClickListener { v -> onPluginNotFoundClicked(configuration, v) }
        dialogHelper.showType9Dialog(
            context,
            context?.getString(R.string.barcode_scanner_zebra_plugin_not_found_title),
            context?.getString(R.string.barcode_scanner_zebra_plugin_not_found_message),
            context?.getString(R.string.dialog_btn_close_app),
            0,
            dialogResponseListener,
            0,
            DialogStyle.APP_LEVEL
        )
    }

    private fun onPluginNotFoundClicked(configuration: BarcodeScannerConfiguration, view: View) {
        context?.getString(R.string.barcode_scanner_zebra_plugin_not_found_title)?.let {
            finishWithFailure(
                configuration,
                it
            )
        }
    }

    /**
     * Delivery is switched to Dispatchers.Main because the loader callback and the dialog
     * dismissal touch UI.
     */
    private suspend fun handleCallback(barcodeScannerConfiguration: BarcodeScannerConfiguration) {
        Logger.logDebug(
            "[IxlaVexConnectionHandler][handleCallback] Response status is, " +
                    " barcodeScannerStatus: " + barcodeScannerConfiguration.status
        )
        // Both checks must pass: a timed-out scan or an already claimed result leaves the timer
        // and the loader alone.
        if (!timedOut && claimResult()) {
            timer?.cancel()
            Logger.logDebug("[IxlaVexConnectionHandler][handleCallback] Received response before time out, sending response")
            withContext(Dispatchers.Main) {
                deliverResult(barcodeScannerConfiguration)
            }
        }
    }

    /**
     * Writes FAILURE and the message into the configuration, then goes through the same guarded
     * delivery as a success.
     */
    private suspend fun handleFailureCallback(
        barcodeScannerConfiguration: BarcodeScannerConfiguration,
        errorMessage: String
    ) {
        Logger.logDebug("[IxlaVexConnectionHandler][handleFailureCallback] ")
        setFailure(errorMessage, barcodeScannerConfiguration)
        handleCallback(barcodeScannerConfiguration)
    }

    /**
     * Delivers on the calling thread with no dispatcher switch, unlike handleCallback.
     */
    private fun finishWithFailure(
        configuration: BarcodeScannerConfiguration,
        errorMessage: String
    ) {
        if (!claimResult()) return
        setFailure(errorMessage, configuration)
        deliverResult(configuration)
    }

    private fun hideLoaders() {
        hideNativeLoader()
        hideJsLoader()
    }

    /**
     * Entry point for a scan; the caller's loader receives the final configuration through
     * onScannedResult.
     */
    fun initiateIxlaVexConnection(scannerLoader: IHandleScannerLoader,
                                   barcodeScannerConfiguration: BarcodeScannerConfiguration,
                                   context: Context) {
        this.scannerLoader = scannerLoader
        this.context = context
        this.configuration = barcodeScannerConfiguration
        // Both flags are cleared so the one-shot guard and the timeout check start fresh for this
        // scan.
        resultDelivered = false
        timedOut = false
        // Only the single package name from resources is accepted as the scanner app.
        if(!isAnyPackageInstalled(listOf(context.getString(R.string.barcode_scanner_zebra_app_package_name)))){
            // Show not found dialog
            showPluginNotFoundDialog(barcodeScannerConfiguration)
            return
        }
        scope.launch {
            // This scan's own client, so a later scan's connection is not the one closed below.
            var client: XtsService? = null
            try {
                // connect may return null, which is reported as the IPC-null failure just below.
                client = ScannerConnector.connect(context, barcodeScannerConfiguration.socketName)
                ixlaVexClient = client

                if (ixlaVexClient == null) {
                    // Error occurred, IPC will be null app can't proceed further connection
                    finishWithFailure(
                        barcodeScannerConfiguration,
                        context.getString(R.string.barcode_scanner_ipc_is_null)
                    )
                    return@launch
                }

                // Cleared before the timer starts, so the timer sees the request as pending.
                responseReceived = false
                val settings = BarcodeScannerSettings()
                val request: Request = Request("Data", gsonHelper.fromObjectToString(settings))
                Logger.logDebug("[IxlaVexConnectionHandler][initiateIxlaVexConnection]  Start")
                // The loaders and the timer are started on the main thread because the progress
                // dialog is UI.
                withContext(Dispatchers.Main) {
                    initiateTimerAndLoader()
                }
                val responseMap: Map<String, XTSResponse>? = ixlaVexClient?.sendRequests(listOf(request))
                // The response map is keyed by the key of the request that was sent.
                val xtsResponse: XTSResponse? = responseMap?.get(request.key)
                // Set even when no value came back, so the timer does not also cancel while the
                // failure below is reported.
                responseReceived = true
                if (xtsResponse?.value != null) {
                    // Update response configuration
                    xtsResponse.value.toString()?.let {
                        updateConfiguration(
                            it,
                            barcodeScannerConfiguration
                        )
                    }
                    handleCallback(barcodeScannerConfiguration)
                } else {
                    handleFailureCallback(
                        barcodeScannerConfiguration,
                        context.getString(R.string.barcode_scanner_no_response_from_scanner_app)
                    )
                }
                Logger.logDebug("[IxlaVexConnectionHandler][initiateIxlaVexConnection]  Finished")
            } catch (se: SignatureMismatchException) {
                Logger.logException(
                    "[IxlaVexConnectionHandler][initiateIxlaVexConnection] " +
                            "SignatureMismatchException occurred while scanning: ", se
                )

                hideLoaders()
                handleFailureCallback(barcodeScannerConfiguration, context.getString(R.string.barcode_scanner_no_response_from_scanner_app))
            } catch (xe: XTSException) {
                // Here the mismatch arrives as an XTSException whose type string holds the fully
                // qualified exception class name, and it is logged under the signature label.
                if (xe.type == "net.quaritor.ixlavex.error.authentication.SignatureMismatchException") {
                    Logger.logException(
                        "[IxlaVexConnectionHandler][initiateIxlaVexConnection] " +
                                "SignatureMismatchException occurred while scanning: ", xe)
                } else {
                    Logger.logException(
                        "[IxlaVexConnectionHandler][initiateIxlaVexConnection] " +
                                "XTSException occurred while scanning: ", xe)
                }

                hideLoaders()
                handleFailureCallback(barcodeScannerConfiguration, context.getString(R.string.barcode_scanner_no_response_from_scanner_app))
            } catch (e: Exception) {
                Logger.logException(
                    "[IxlaVexConnectionHandler][initiateIxlaVexConnection] Exception occurred while scanning: ",
                    e
                )

                hideLoaders()
                handleFailureCallback(barcodeScannerConfiguration, context.getString(R.string.barcode_scanner_no_response_from_scanner_app))
            } finally {
                // Disconnects this scan's own client on every path; on the null-client return the
                // variable is still null, so nothing is called.
                client?.disconnect()
            }
        }
    }

    /**
     * Cancel requested from the JS side: both loaders are hidden before the scan is stopped with
     * the back-press message.
     */
    fun stopScan() {
        Logger.logDebug("[IxlaVexConnectionHandler][stopScan] stop scanner from js")
        hideJsLoader()
        hideNativeLoader()
        stopScanner()
    }

    /**
     * Category and type passed to ScannerConnector.getSockets when looking up the scanner app's
     * sockets.
     */
    companion object {
        private const val hardwareCategory = "hardware"
        private const val barcodeScannerType = "barcodeScanner"
    }
}
