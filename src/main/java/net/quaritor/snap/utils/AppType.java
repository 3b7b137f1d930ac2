package net.quaritor.snap.utils;

/**
 * The kind of a catalogue app; getId() is the appTypeId the server sends and the tenant database
 * stores (AppConfigurationsEntity.appTypeId: 2 is a workflow app, 3 a lockdown app). NONE marks a
 * record whose type was never set.
 */
public enum AppType {
    NONE(-1),
    STANDARD_APP(1),
    WORKFLOW_APP(2),
    LOCKDOWN_APP(3),
    BUSINESS_APP(4),
    START_UP_APP(5),
    MC_LOCKDOWN_APP(6);

    private final int id;

    AppType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /** The type with the given id, or NONE. */
    public static AppType fromId(int id) {
        for (AppType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return NONE;
    }
}
