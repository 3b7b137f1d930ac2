/*
 * Lists the data types an XSight topic value can carry, each paired with a fixed integer id from 1
 * to 8. getEntries returns the Kotlin entries list built once from values(), in declaration order.
 */
package net.quaritor.snap.module.cordova.ixlavex;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

/**
 * Enumeration for XSight topic data types.
 */
public enum XSightTopicDataType {
    UNDEFINED(1),
    STRING(2),
    INTEGER(3),
    LONG(4),
    BOOLEAN(5),
    DOUBLE(6),
    ARRAY(7),
    OBJECT(8);

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final int typeId;
    
    XSightTopicDataType(int typeId) {
        this.typeId = typeId;
    }
    
    /**
     * Returns the declared id, not the ordinal: STRING gives 2, while its ordinal is 1.
     */
    public final int toInt() {
        return typeId;
    }

    @NotNull
    public static EnumEntries<XSightTopicDataType> getEntries() {
        return $ENTRIES;
    }
}
