/*
 * Enum with two constants, DEVICE_INFO and CUSTOM_ATTRIBUTE; getEntries returns one shared entry
 * list built once from values(), in declaration order.
 */
package app.types;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum InfoCategory {

    DEVICE_INFO,
    CUSTOM_ATTRIBUTE;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<InfoCategory> getEntries() {
        return $ENTRIES;
    }

}
