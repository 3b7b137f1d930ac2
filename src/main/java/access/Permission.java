package access;

/** A permission that a business-app role grants on an entity, as the server names it. */
public enum Permission {
    View("View"), Create("Create"), Edit("Edit"), Delete("Delete");

    private final String value;

    Permission(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
