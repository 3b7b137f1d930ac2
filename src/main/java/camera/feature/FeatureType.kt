package camera.feature

/**
 * The kinds of groupable camera feature.
 */
enum class FeatureType {
    FPS_RANGE,
    IMAGE_FORMAT,
    VIDEO_STABILIZATION,
}
