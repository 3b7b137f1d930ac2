/*
 * Adds no members; carries StringWidgetValue's widgetValue string and metadata fields.
 */
package app.widget2;

public class CheckboxWidgetValue extends StringWidgetValue {
}
