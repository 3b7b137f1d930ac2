package access;

/** The permission a role needs to open a page or web page entity, as the tenant database keeps it (lower case). */
public enum EntityPermission {
    View("view");

    private final String value;

    EntityPermission(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
