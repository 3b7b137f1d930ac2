package camera.feature

import androidx.camera.core.featuregroup.GroupableFeature

/**
 * Camera feature configuration for stabilization.
 *
 * @property mode Specifies which mode to configure for ON, OFF and PREVIEW for video stabilization.
 */
class VideoStabilizationFeature(val mode: VideoStabilizationMode) : GroupableFeature() {
    private val type: FeatureType = FeatureType.VIDEO_STABILIZATION

    override val featureTypeInternal: FeatureType get() = type

    /** Defines the type of video stabilization that will be used. */
    enum class VideoStabilizationMode {
        /** Disable the video stabilization setting. */
        OFF,

        /** Enable the video stabilization setting. */
        ON,

        /**
         * PREVIEW is a separate mode from ON, and toString prints it as PREVIEW.
         */
        PREVIEW,
    }

    /**
     * Prints the enum constant's name, so renaming a constant changes this output.
     */
    override fun toString() = "VideoStabilizationFeature(mode=${mode.name})"

    /**
     * Stabilization is OFF unless a mode is chosen.
     */
    companion object {
        @JvmField
        val DEFAULT_MODE = VideoStabilizationMode.OFF
    }
}
