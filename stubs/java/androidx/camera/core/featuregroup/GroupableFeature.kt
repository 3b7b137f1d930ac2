// Stand-in for CameraX's androidx.camera.core.featuregroup.GroupableFeature (camera-core is not served
// by Maven Central): only the member that the project's feature classes override.
package androidx.camera.core.featuregroup

abstract class GroupableFeature {
    /** The kind of feature this is; each subclass names its own. */
    abstract val featureTypeInternal: Any
}
