/*
 * Shows a CameraX preview and saves one still photo to the file path passed in the launching
 * intent, then finishes with RESULT_OK so the caller can read that file. onCreate wires the views
 * and listeners, onResume binds the preview and capture use cases through startCamera, and onPause
 * unbinds them, so the camera is held only while the screen is in front. A bind fills
 * imageCapture, cameraControl and cameraInfo, which the capture button, tap-to-focus and
 * pinch-to-zoom then use. A press near the bottom controls is left to them; other touches focus or
 * zoom.
 */
package net.quaritor.snap.ui.activities

import android.content.Context
import android.content.Intent
import android.graphics.RectF
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView
import androidx.camera.core.Camera
import androidx.camera.core.CameraControl
import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraSelector
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.core.UseCaseGroup
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import com.google.android.material.imageview.ShapeableImageView
import net.quaritor.snap.R
import net.quaritor.snap.ui.activities.base.RootActivity
import net.quaritor.snap.utils.Logger
import net.quaritor.snap.utils.SnapUtils
import java.io.File
import java.text.DecimalFormat

class CameraActivity : RootActivity() {
    private lateinit var focusCircleView: FocusCircleView
    private var cameraSelector: CameraSelector  = CameraSelector.DEFAULT_BACK_CAMERA
    private lateinit var scaleGestureDetector: ScaleGestureDetector
    private lateinit var zoomTextView: TextView
    private lateinit var loaderImgView: ImageView
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Kept as a single instance because removeCallbacks matches by reference; a fresh lambda per
     * tap could not be cancelled later.
     */
    private val hideFocusCircle = Runnable { focusCircleView.visibility = View.GONE }
    /**
     * Set only after a successful bind in startCamera; until then focusOnPoint returns early
     * through its isInitialized check.
     */
    private lateinit var cameraControl: CameraControl
    private lateinit var cameraInfo: CameraInfo
    private lateinit var capturebtnlayout: View
    private lateinit var viewFinder: PreviewView
    /**
     * Null until the first bind completes; each startCamera call replaces it with a new use case,
     * and capturePhoto treats null as not ready.
     */
    private var imageCapture: ImageCapture? = null
    private lateinit var outputFile: File // Local Outputfile
    private lateinit var captureBtn: ShapeableImageView
    private lateinit var flipBtn: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera)

        val destinationFilePath = intent.getStringExtra("INTENT_EXTRA_DESTINATION_FILE_PATH")
        // Without a destination path there is nowhere to save, so the activity closes before any
        // view or camera work and the caller sees the default canceled result.
        if (destinationFilePath == null) {
            Logger.logError("[CameraActivity][onCreate] invalid file path")
            finish()
            return
        }

        handleActionBar(intent)

        viewFinder = findViewById(R.id.viewFinder)
        outputFile = File(destinationFilePath)
        captureBtn = findViewById(R.id.camera_capture_button)
        focusCircleView = findViewById(R.id.focusCircleView)
        zoomTextView = findViewById(R.id.zoomTextView)
        loaderImgView = findViewById(R.id.loaderImgView)
        capturebtnlayout = findViewById(R.id.capturebtnlayout)


        // The pivot is 0.5 of the loader's own width and height, so it spins in place until
        // clearAnimation is called or the activity finishes.
        val rotateAnimation =
            RotateAnimation(0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f).apply {
                duration = 2000 // Duration of one rotation
                repeatCount = Animation.INFINITE // Repeat indefinitely
                interpolator = LinearInterpolator() // Smooth rotation
            }

        captureBtn.setOnClickListener {
            // Disabling the button first stops a second tap from starting another takePicture
            // while one is in flight; each exit path of capturePhoto turns it back on.
            captureBtn.isClickable = false

            // Show loader and start animation
            loaderImgView.visibility = View.VISIBLE
            loaderImgView.startAnimation(rotateAnimation)
            capturePhoto()
        }

        flipBtn = findViewById(R.id.filp_camera)

        val cameraManager = getSystemService(Context.CAMERA_SERVICE) as CameraManager
        var hasFrontCamera = false
        var hasBackCamera = false
        // Checks each camera id for its lens direction; a lens that reports neither front nor back
        // matches no branch and is ignored.
        for (cameraId in cameraManager.cameraIdList) {
            val cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId)
            when (cameraCharacteristics.get(CameraCharacteristics.LENS_FACING)) {
                CameraCharacteristics.LENS_FACING_FRONT -> {
                    hasFrontCamera = true
                }

                CameraCharacteristics.LENS_FACING_BACK -> {
                    hasBackCamera = true
                }
            }
        }

        if (hasFrontCamera) {
            Logger.logDebug("[CameraActivity][onCreate] device has front camera")
        } else {
            Logger.logDebug("[CameraActivity][onCreate] device has no front camera")
        }

        if (hasBackCamera) {
            Logger.logDebug("[CameraActivity][onCreate] device has back camera")
        } else {
            Logger.logDebug("[CameraActivity][onCreate] device has no back camera")
        }
        // Flipping needs both directions, so the button is hidden otherwise and cameraSelector
        // stays on the back camera.
        flipBtn.visibility = if (hasFrontCamera && hasBackCamera) View.VISIBLE else View.GONE

        flipBtn.setOnClickListener {
            // Toggles by equality with the default back selector, so any other value switches to
            // back; startCamera then rebinds with the new selector.
            cameraSelector =
                if (cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA) CameraSelector.DEFAULT_FRONT_CAMERA else CameraSelector.DEFAULT_BACK_CAMERA
            viewFinder.post { startCamera() }
        }

        viewFinder.setOnTouchListener { view, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Example: with the button layout's y at 1800, a press at y 1750 is past 1700
                    // and returns false, leaving the event unconsumed; a press at y 900 focuses.
                    if (event.y > capturebtnlayout.y - 100) {
                        // Touch occurred on or near the capture button layout
                        return@setOnTouchListener false;
                    }
                    // Touch occurred above the capture button layout
                    focusOnPoint(event.x, event.y)
                    true
                }

                else -> {
                    // Every action other than ACTION_DOWN feeds the scale detector, which needs
                    // the move and pointer events of a two-finger pinch to report scale changes.
                    scaleGestureDetector.onTouchEvent(event)
                    true
                }
            }
        }
    }

    private fun capturePhoto() {
        // Get a stable reference of the modifiable image capture use case
        val imageCapture = imageCapture ?: run {
            captureBtn.isClickable = true
            loaderImgView.visibility = View.INVISIBLE
            loaderImgView.clearAnimation()
            return
        }
        // Set up the output file options
        val metadata = ImageCapture.OutputFileOptions.Builder(outputFile).build()
        // Set up image capture listener, which is triggered after photo has
        // been taken
        imageCapture.takePicture(
            metadata,
            ContextCompat.getMainExecutor(this),
            object : ImageCapture.OnImageSavedCallback {
                override fun onError(exc: ImageCaptureException) {
                    captureBtn.isClickable = true
                    loaderImgView.visibility = View.INVISIBLE
                    loaderImgView.clearAnimation()
                    Logger.logException("[CameraActivity][capturePhoto]Photo capture failed: ${exc.message}", exc)
                }

                // The loader is not cleared here because finish closes the screen; RESULT_OK tells
                // the caller the file at outputFile was written.
                override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                    captureBtn.isClickable = true
                    setResult(RESULT_OK)
                    finish()
                }
            }
        )
    }

    private fun focusOnPoint(x: Float, y: Float) {
        // Taps before the first bind are ignored, since reading the uninitialized cameraControl
        // would throw.
        if (!::cameraControl.isInitialized) return
        // The action meters autofocus only and uses disableAutoCancel, so the focus stays on the
        // tapped point instead of reverting after a timeout.
        focusCircleView.visibility = View.VISIBLE

        // Create a MeteringPoint
        val meteringPoint =
            viewFinder.meteringPointFactory.createPoint(x, y)

        // Create FocusMeteringAction

        val action =
            FocusMeteringAction.Builder(
                meteringPoint, FocusMeteringAction.FLAG_AF
            ).disableAutoCancel().build()

        // The circle is drawn in a square RectF centred on the tap; with a radius of 50 and a tap
        // at (300, 400) the rect is (250, 350, 350, 450).
        val focusCircleRadius = resources.getInteger(R.integer.circle_radius).toFloat()
        // Calculate rect for visual representation
        val focusRectLeft = (x - focusCircleRadius)
        val focusRectTop = (y - focusCircleRadius)
        val focusRectRight = (x + focusCircleRadius)
        val focusRectBottom = (y + focusCircleRadius)
        val focusRect = RectF(focusRectLeft, focusRectTop, focusRectRight, focusRectBottom)


        // Update the custom view with the focus circle rectangle
        focusCircleView.focusCircle = focusRect
        focusCircleView.invalidate() // Redraw the view
        // Each tap schedules a hide after 3000 ms, and earlier pending hides are
        // removed.
        handler.removeCallbacks(hideFocusCircle)
        handler.postDelayed(hideFocusCircle, 3000)
        // Trigger the focus metering
        cameraControl.startFocusAndMetering(action)
    }

    private fun handleActionBar(intent: Intent) {
        // Stays 0 when getThemeColor throws, and that value is still passed on to colour the
        // status bar.
        var actionBarBgColor = 0
        try {
            actionBarBgColor =
                SnapUtils.getThemeColor(intent.getStringExtra("PrimaryColor"), this)
        } catch (e: Exception) {
            Logger.logException("[CameraActivity][onCreate] Exception occurred while getting color code", e)
        }
        changeStatusBarColorWithoutToolBar(
            actionBarBgColor, findViewById(R.id.root_camera_activity), findViewById(R.id.camera_activity_tool_bar)
        )
    }

    private fun initPinchZoom() {
        val pinchListener = object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
            override fun onScale(detector: ScaleGestureDetector): Boolean {
                // Falls back to 0f when no zoom state has been posted. Example: ratio 2.0 and
                // scaleFactor 1.1 request 2.2, while the label shows the ratio read before this
                // request, formatted by "#.##" as 2X.
                var currentZoomRatio: Float = cameraInfo.zoomState.value?.zoomRatio ?: 0f

                val delta = detector.scaleFactor
                Logger.logError("[CameraActivity][initPinchZoom] currentZoomRatio: $currentZoomRatio  delta: $delta")
                cameraControl.setZoomRatio(currentZoomRatio * delta)
                val df = DecimalFormat("#.##")
                Logger.logError("[CameraActivity][initPinchZoom] currentZoomRatio: $currentZoomRatio  delta: $delta")
                zoomTextView.text = "${df.format(currentZoomRatio)}X"
                // Show the zoom level TextView
                zoomTextView.visibility = View.VISIBLE

                // Hide the TextView after 2 seconds
                handler.postDelayed({
                    zoomTextView.visibility = View.GONE
                }, 2000) // 2000 milliseconds = 2 seconds

                // Returning true tells the detector the factor was consumed, so the next
                // scaleFactor is measured from this event rather than from the gesture's start.
                return true
            }
        }
        // Rebuilt on every onResume; the touch listener set in onCreate reads this field for every
        // non-down event.
        scaleGestureDetector = ScaleGestureDetector(baseContext, pinchListener)
    }

    override fun onPause() {
        super.onPause()
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        // get() waits for the shared provider future; unbindAll then releases the camera so
        // onResume can bind it again.
        val cameraProvider = cameraProviderFuture.get()
        cameraProvider.unbindAll()
    }

    override fun onResume() {
        super.onResume()
        // Posted to the view's queue so startCamera runs after the PreviewView is attached, since
        // setViewPort below needs its viewPort.
        viewFinder.post { startCamera() }

        initPinchZoom()
    }

    private fun startCamera() {
        val cameraProviderFuture = ProcessCameraProvider
            .getInstance(this)
        // The listener runs on the main executor once the provider future completes, so the field
        // writes here happen on the same thread as the UI listeners that read them.
        cameraProviderFuture.addListener({
            // Used to bind the lifecycle of cameras to the lifecycle owner
            val cameraProvider = cameraProviderFuture.get()
            // Preview
            val preview = Preview
                .Builder()
                .build()
            // Attach the preview to preview view, aka View Finder

            preview.setSurfaceProvider(viewFinder.surfaceProvider)
            imageCapture = ImageCapture.Builder().setCaptureMode(1).build()

            // Any failure, including a null viewPort on the !! below, is logged and leaves
            // cameraControl and cameraInfo as they were.
            try {
                val useCaseGroup =
                    UseCaseGroup.Builder()
                        .addUseCase(preview)
                        .addUseCase(imageCapture!!)
                        .setViewPort(viewFinder.viewPort!!)
                        .build()

                // Unbind use cases before rebinding
                cameraProvider.unbindAll()
                // Bind use cases to camera
                val camera: Camera = cameraProvider.bindToLifecycle(
                    this,
                    cameraSelector,
                    useCaseGroup
                )
                // Taken from the newly bound camera, so after a flip, focus and zoom act on the
                // selected lens.
                cameraControl = camera.cameraControl
                cameraInfo = camera.cameraInfo
            } catch (exc: Exception) {
                Logger.logException("[CameraActivity][startCamera] Use case binding failed", exc)
            }
        }, ContextCompat.getMainExecutor(this))
    }
}
