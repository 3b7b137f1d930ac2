package listview;

/** One widget shown in a list-view row: its id, data type, binding, widget type, value and shown text. */
public class WidgetListItem {
    private final String id;
    private final String dataType;
    private final String binding;
    private final String type;
    private final Object value;
    private String fieldValue;

    public WidgetListItem(String id, String dataType, String binding, String type, Object value) {
        this.id = id;
        this.dataType = dataType;
        this.binding = binding;
        this.type = type;
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public String getDataType() {
        return dataType;
    }

    public String getBinding() {
        return binding;
    }

    public String getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }

    public void setFieldValue(String fieldValue) {
        this.fieldValue = fieldValue;
    }
}
