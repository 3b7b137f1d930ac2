/*
 * Empty final class with no members, holding no state or behavior.
 */
package net.quaritor.snap.module.cordova.imageannotation.widget;

public final class ImageAnnotationWidgets
{
}
