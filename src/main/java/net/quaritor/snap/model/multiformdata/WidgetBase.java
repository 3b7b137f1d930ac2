package net.quaritor.snap.model.multiformdata;

/**
 * This class has no fields; subclasses such as PreserveLastValueWidget add their own.
 */
public class WidgetBase {
    /***
     * Marker base class for widget data models.
     */
}
