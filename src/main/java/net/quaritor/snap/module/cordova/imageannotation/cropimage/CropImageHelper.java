/*
 * Empty final class with no members, holding no state or behavior.
 */
package net.quaritor.snap.module.cordova.imageannotation.cropimage;

public final class CropImageHelper {
}
