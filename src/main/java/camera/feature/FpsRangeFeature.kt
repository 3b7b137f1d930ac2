package camera.feature

import android.util.Range
import androidx.camera.core.featuregroup.GroupableFeature

/**
 * Camera feature configuration that specifies the range of frames per second (fps).
 *
 * @property minFps The minimum frames per second.
 * @property maxFps The maximum frames per second.
 */
class FpsRangeFeature(val minFps: Int, val maxFps: Int) : GroupableFeature() {
    private val type: FeatureType = FeatureType.FPS_RANGE

    /**
     * Always returns FPS_RANGE, whatever minFps and maxFps are.
     */
    override val featureTypeInternal: FeatureType get() = type

    override fun toString() = "FpsRangeFeature(minFps=$minFps, maxFps=$maxFps)"

    /**
     * This range is fixed at 30 to 30 and does not depend on any instance's minFps or maxFps.
     */
    companion object {
        // Fixed range of 30 fps
        @JvmField
        val fpsRange: Range<Int> = Range(30, 30)
    }
}
