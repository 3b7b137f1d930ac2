package access;

/** The kind of app element a permission is asked for, by the number the web app sends. */
public enum EntityType {
    Page(1), Webpage(2);

    private final int value;

    EntityType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
