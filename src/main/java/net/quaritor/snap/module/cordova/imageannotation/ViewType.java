package net.quaritor.snap.module.cordova.imageannotation;

/**
 * The kinds of view the photo editor adds on top of the picture.
 */
public enum ViewType {
    IMAGE,
    BRUSH_DRAWING,
    TEXT
}
