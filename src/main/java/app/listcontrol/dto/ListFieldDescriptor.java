package app.listcontrol.dto;

import com.google.gson.annotations.SerializedName;

import net.quaritor.snap.utils.Logger;

/**
 * This class hold the values of a List field
 */
public class ListFieldDescriptor implements Cloneable {

    @SerializedName("FieldId")
    private String fieldId;
    @SerializedName("Placeholder")
    private String placeholder;
    /**
     * Declared as Object, so Gson fills it with whatever JSON shape arrives: a String, a Double
     * for any number, a List or a Map.
     */
    @SerializedName("FieldValue")
    private Object fieldValue;
    @SerializedName("ControlType")
    private String controlType;

    /**
     * This is a shallow copy. The clone shares the same fieldValue object, so changes to a mutable
     * value made through one instance show in the other.
     */
    @Override
    public ListFieldDescriptor clone() {
        try {
            return (ListFieldDescriptor) super.clone();
        } catch (final CloneNotSupportedException cnse) {
            Logger.logException("[ListField][clone] Failed to clone the object", cnse);
        }
        // On failure the same instance is returned rather than a copy, so later edits by the
        // caller change the source object.
        return this;
    }

    /**
     * Gets control type
     *
     * @return the control type
     */
    public String getControlType() {
        return controlType;
    }

    /**
     * Gets the value of fieldId
     *
     * @return the field id
     */
    public String getFieldId() {
        return fieldId;
    }

    /**
     * Gets the value of fieldValue
     *
     * @return the field value
     */
    public Object getFieldValue() {
        return fieldValue;
    }

    /**
     * Gets the value of placeholder
     *
     * @return the place holder
     */
    public String getPlaceholder() {
        return placeholder;
    }

    /**
     * Sets the value of fieldId
     *
     * @param fieldId new field id
     */
    public void setFieldId(final String fieldId) {
        this.fieldId = fieldId;
    }

    /**
     * Sets field value
     *
     * @param value the new field value
     */
    public void setFieldValue(final Object value) {
        this.fieldValue = value;
    }

    /**
     * Sets the value of placeholder
     *
     * @param placeHolder the value to set
     */
    public void setPlaceholder(final String placeHolder) {
        this.placeholder = placeHolder;
    }

    /**
     * Sets control type
     *
     * @param controlType the control type
     */
    public void setControlType(String controlType) {
        this.controlType = controlType;
    }

}
