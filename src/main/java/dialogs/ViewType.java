package dialogs;

/** The two kinds of row in the event log list: a date heading and a log message under it. */
public enum ViewType {
    DATE_VIEW(0),
    MESSAGE_VIEW(1);

    private final int id;

    ViewType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
