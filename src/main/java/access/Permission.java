package access;

/** A permission that a business-app role grants on an entity, as the tenant database keeps it (lower case). */
public enum Permission {
    View("view"), Create("create"), Edit("edit"), Delete("delete");

    private final String value;

    Permission(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
