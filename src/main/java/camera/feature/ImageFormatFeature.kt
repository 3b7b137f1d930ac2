package camera.feature

import androidx.camera.core.featuregroup.GroupableFeature

/**
 * Configures the image format for the captured images.
 *
 * @property imageCaptureOutputFormat The format of the output image.
 */
class ImageFormatFeature(val imageCaptureOutputFormat: Int) : GroupableFeature() {
    private val type: FeatureType = FeatureType.IMAGE_FORMAT

    override val featureTypeInternal: FeatureType get() = type

    override fun toString(): String {
        // Only 0 and 1 get names; any other value prints with its number, e.g. 7 gives
        // UNDEFINED(7).
        val formatString = when (imageCaptureOutputFormat) {
            JPEG_FORMAT -> "JPEG"
            1 -> "JPEG_R"
            else -> "UNDEFINED($imageCaptureOutputFormat)"
        }
        return "ImageFormatFeature(imageCaptureOutputFormat=$formatString)"
    }

    companion object {
        const val JPEG_FORMAT = 0
    }
}
