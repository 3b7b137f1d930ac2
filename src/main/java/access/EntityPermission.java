package access;

/** The permission a role needs to open a page or web page entity, as the server names it. */
public enum EntityPermission {
    View("View");

    private final String value;

    EntityPermission(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
