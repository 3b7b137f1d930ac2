package checkboxwidget;

/** A checkbox widget as the workflow form parser reads it. */
public class CheckboxWidget extends CheckboxWidgetData {
}
