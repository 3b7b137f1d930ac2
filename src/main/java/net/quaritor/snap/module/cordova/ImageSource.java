/*
 * Marks whether an image comes from the camera or the gallery.
 */
package net.quaritor.snap.module.cordova;

enum ImageSource {
    camera,
    gallery
}
