/*
 * Shows the active device's channel (portal name, tenant logo) and its enrollment ID, passed
 * through CryptoUtils.encode with a key from CryptoUtils.getKey, as both copyable text and a QR
 * code. onCreate injects dependencies, binds the layout and calls configureUI, which fills in the
 * header, the enrollment text, the copy action and the toolbar; onConfigurationChanged rebinds and
 * runs configureUI again. The QR bitmap is rendered by FetchQRBarcodeTask, submitted to the task
 * pool. Its onPostExecute hands the bitmap to a BitmapCallback that stores it in qrCodeBitMap, so
 * later configureUI passes reuse it instead of rendering again. FetchQRBarcodeWorkRequest holds
 * the same rendering for a work-request path that reads its text and callback from input values.
 */
package net.quaritor.snap.ui.activities

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.databinding.DataBindingUtil
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.google.inject.Inject
import com.google.zxing.BarcodeFormat
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import registration.DeviceRegistrationManager
import net.quaritor.snap.R
import net.quaritor.snap.databinding.EnrollmentQrCodeActivityBinding
import net.quaritor.snap.guice.ServiceLocator
import net.quaritor.snap.module.newtaskmanager.Keys
import net.quaritor.snap.module.newtaskmanager.legacy.tasks.LegacyBaseWorkRequest
import net.quaritor.snap.module.taskmanager.TaskPoolManager
import net.quaritor.snap.module.taskmanager.tasks.BackgroundTask
import net.quaritor.snap.module.taskmanager.taskgroup.ParallelTaskGroup
import net.quaritor.snap.ui.activities.base.BaseActivity
import net.quaritor.snap.utils.CryptoUtils
import net.quaritor.snap.utils.Logger
import java.io.File
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory

class EnrollmentQRCodeActivity : BaseActivity() {
    /**
     * Reassigned on every configuration change, so views and listeners must be set on the current
     * binding, which is why configureUI always runs right after it is assigned.
     */
    private lateinit var binding: EnrollmentQrCodeActivityBinding

    @Inject
    private lateinit var deviceRegistrationManager: DeviceRegistrationManager

    /**
     * Cache of the rendered QR code; setEnrollmentID checks isInitialized so a rebind shows the
     * cached bitmap instead of queueing another task.
     */
    private lateinit var qrCodeBitMap: Bitmap

    @Inject
    private lateinit var taskPoolManager: TaskPoolManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before configureUI, because the injected managers are used there.
        ServiceLocator.getInstance().injector.injectMembers(this)
        binding = DataBindingUtil.setContentView(this, R.layout.enrollmentqrcodelayout)
        configureUI()
    }

    /**
     * updateAppBarInsets and setSupportActionBar look up views in the content just set by
     * setContentView, so this must follow the binding assignment.
     */
    private fun configureUI() {
        setChannelDetails()
        setEnrollmentID()
        addActionOnCopyFrame()
        updateAppBarInsets()
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setTitle("")
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_back)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Copies the label's text, which is the encoded ID, so the clipboard matches the QR payload
     * rather than the raw enrollment ID.
     */
    private fun addActionOnCopyFrame() {
        binding.viewPEnrollmentID.setOnClickListener {
            copyToClipboard(binding.lblEnrollment.text.toString())
        }
    }

    private fun copyToClipboard(text: String) {
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("text", text)
        clipboard.setPrimaryClip(clip)
        uiHelper?.showToast(this.getString(R.string.copied), Toast.LENGTH_SHORT)
    }

    private fun setChannelDetails() {
        val channelRecord = globalSettingsManager.getDeviceRecord(appConfig.getActiveDeviceId());
        binding.lblChannelName.text = channelRecord.portalName
        binding.lblDescription.text = getString(
            R.string.scanQRCode_message,
            channelRecord.tenantName
        )
        // With no tenant logo, the bundled default icon is decoded and cropped to a circle.
        if (channelRecord.tenantLogo.isNullOrEmpty()) {
            //set the default One
            val tenantDrawableIcon = BitmapFactory.decodeResource(
                resources,
                R.drawable.default_tenant_icon
            )
            val roundedImg = RoundedBitmapDrawableFactory.create(resources, tenantDrawableIcon)
            roundedImg.isCircular = true
            binding.imgChannelName.setImageDrawable(roundedImg)
        } else {
            // Otherwise the logo is read from the device's tenant icon directory. If the directory
            // is missing or empty, no image is set.
            val dir =
                storageHelper.getTenantIconDirectory(appConfig.getActiveDeviceId())
            val imageFile = File(dir)
            if (imageFile.exists()) {
                val files = imageFile.listFiles()!!
                if (files.isEmpty()) {
                    return
                }
                // Uses the first entry listFiles returns; File.listFiles does not promise any
                // order, so a directory holding several files may not always give the same one.
                val tenantDrawableIcon = RoundedBitmapDrawableFactory.create(resources, files.first().absolutePath)
                tenantDrawableIcon.isCircular = true
                binding.imgChannelName.setImageDrawable(tenantDrawableIcon)
            }
        }
    }

    /**
     * When getEnrollmentId returns null, the label and QR image keep whatever the layout defines.
     */
    private fun setEnrollmentID() {
        val enrollmentID = deviceRegistrationManager.getEnrollmentId(appConfig.getActiveDeviceId())
        val key = CryptoUtils.getKey(this@EnrollmentQRCodeActivity.applicationContext)
        if (enrollmentID != null) {
            binding.lblEnrollment.text = CryptoUtils.encode(key, enrollmentID)

            if (::qrCodeBitMap.isInitialized) {
                binding.imgQRCode.setImageBitmap(qrCodeBitMap)
            } else {

                // The QR payload is read back from the label, so it is exactly the encoded string
                // the user can copy.
                val encodedENrollmentID = binding.lblEnrollment.text.toString();
                // The lambda reads binding when it runs, not when it is created, so a bitmap that
                // arrives after a configuration change lands on the current binding.
                val bitmapCallback = BitmapCallback {
                    qrCodeBitMap = it
                    binding.imgQRCode.setImageBitmap(qrCodeBitMap)

                }
                val task = FetchQRBarcodeTask(
                    encodedENrollmentID,
                    bitmapCallback
                )
                taskPoolManager.addTask("GENERATE_QR_CODE_TASK_GROUP", task, ParallelTaskGroup::class.java)
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        binding = DataBindingUtil.setContentView(this, R.layout.enrollmentqrcodelayout)
        configureUI()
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

    private fun updateAppBarInsets() {
        val actionbarView = findViewById<View>(R.id.top_appbarlayout)
        handleStatusBarInsets(actionbarView)
        handleNavigationBarInsets(findViewById(R.id.root_layout_enrollment_qr_code_activity))
    }

    fun interface BitmapCallback {
        fun onBitmapReady(bitmap: Bitmap)
    }

    /**
     * The Int result is only a completion marker (always 1). The actual bitmap travels through the
     * result field from doInBackground to onPostExecute.
     */
    class FetchQRBarcodeTask(
        private val qrCode: String,
        val callback: BitmapCallback
    ) : BackgroundTask<Int>() {
        var result: Bitmap? = null;

        /**
         * Encodes text into a width×width matrix, makes a width×width ARGB_8888 bitmap, clears it
         * to transparent, then copies the matrix in centered. Dark modules become black and light
         * ones transparent. For example, with width 1024 and a 1000-wide matrix, offsetX =
         * (1024-1000)/2 = 12. A WriterException is logged and yields null.
         */
        private fun generateQRCode(text: String?, width: Int = 1024): Bitmap? {
            val matrixWidth: Int
            val matrixHeight: Int
            try {
                val bitMatrix = QRCodeWriter().encode(
                    text,
                    BarcodeFormat.QR_CODE,
                    width,
                    width
                )
                matrixWidth = bitMatrix.width
                matrixHeight = bitMatrix.height
                val bitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888)
                //Giving transparent color to the default background
                for (i in 0 until width) {
                    for (j in 0 until width) {
                        bitmap.setPixel(i, j, Color.TRANSPARENT)
                    }
                }

                // Center the QR matrix on the bitmap
                val offsetX = (width - matrixWidth) / 2
                val offsetY = (width - matrixHeight) / 2

                for (i in 0 until matrixWidth) {
                    val posX = i
                    for (j in 0 until matrixHeight) {
                        val yPosition = j
                        bitmap.setPixel(
                            posX + offsetX,
                            yPosition + offsetY,
                            if (bitMatrix[posX, yPosition]) Color.BLACK else Color.TRANSPARENT
                        )
                    }
                }
                return bitmap
            } catch (e: WriterException) {
                Logger.logException("[EnrollmentQRCodeActivity][generateQRCode] exception " + e.message, e)
            }
            return null
        }

        /**
         * The bitmap is kept in a field because this method's return type is Int.
         */
        override fun doInBackground(): Int {
            result = generateQRCode(qrCode);
            return 1
        }

        /**
         * The parameter is the Int marker, while this.result is the bitmap. When encoding failed
         * it is null, the callback is skipped, and the QR image stays empty.
         */
        override fun onPostExecute(result: Int?) {
            super.onPostExecute(result)
            // Handle the result of the background task
            if (this.result != null) {
                callback.onBitmapReady(this.result!!)
            }
        }
    }

    /**
     * Same QR rendering as FetchQRBarcodeTask, driven by input values under Keys.qrCode and
     * Keys.callback, with the bitmap handed back on the UI thread.
     */
    class FetchQRBarcodeWorkRequest(context: Context, workerParameters: WorkerParameters) :
        LegacyBaseWorkRequest(context, workerParameters) {

        var qrCodeBitmap:Bitmap? = null;

        private fun generateQRCode(text: String?, width: Int = 1024): Bitmap? {
            val matrixWidth: Int
            val matrixHeight: Int
            try {
                val bitMatrix = QRCodeWriter().encode(
                    text,
                    BarcodeFormat.QR_CODE,
                    width,
                    width
                )
                matrixWidth = bitMatrix.width
                matrixHeight = bitMatrix.height
                val bitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888)
                //Giving transparent color to the default background
                for (i in 0 until width) {
                    for (j in 0 until width) {
                        bitmap.setPixel(i, j, Color.TRANSPARENT)
                    }
                }

                // Center the QR matrix on the bitmap
                val offsetX = (width - matrixWidth) / 2
                val offsetY = (width - matrixHeight) / 2

                for (i in 0 until matrixWidth) {
                    val posX = i
                    for (j in 0 until matrixHeight) {
                        val yPosition = j
                        bitmap.setPixel(
                            posX + offsetX,
                            yPosition + offsetY,
                            if (bitMatrix[posX, yPosition]) Color.BLACK else Color.TRANSPARENT
                        )
                    }
                }
                return bitmap
            } catch (e: WriterException) {
                Logger.logException("[EnrollmentQRCodeActivity][generateQRCode] exception " + e.message, e)
            }
            return null
        }

        override fun doWork(): ListenableWorker.Result {
            // The `as` casts throw ClassCastException if an input value has another type.
            val text = getInputValue(Keys.qrCode) as String

            val callback = getInputValue(Keys.callback) as BitmapCallback
            qrCodeBitmap = generateQRCode(text)

            // The callback is posted to the UI thread because the activity's callback updates
            // views. doWork then returns the base class result without waiting for the delivery.
            runOnUiThread { deliverResult(this,callback) }

            return super.doWork()
        }

        /**
         * Skips the callback when encoding produced no bitmap.
         */
        private fun deliverResult(request: FetchQRBarcodeWorkRequest,callback: BitmapCallback) {
            if(qrCodeBitmap!= null) {
                callback.onBitmapReady(request.qrCodeBitmap!!)
            }
        }
    }

}
