/*
 * Lists the two XSight topic kinds, each with a fixed integer id. getEntries returns the entries
 * list built once from values().
 */
package net.quaritor.snap.module.cordova.ixlavex;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

/**
 * Enumeration for XSight topic types.
 */
public enum XSightTopicType {
    SYSTEM(1),
    USER(2);
    
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final int topicType;
    
    XSightTopicType(int topicType) {
        this.topicType = topicType;
    }
    
    /**
     * Returns the declared id, not the ordinal: USER gives 2, while its ordinal is 1.
     */
    public final int toInt() {
        return topicType;
    }

    @NotNull
    public static EnumEntries<XSightTopicType> getEntries() {
        return $ENTRIES;
    }
}
