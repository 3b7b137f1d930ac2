/*
 * Enum with two constants, WITH_ERROR_CODE and WITHOUT_ERROR_CODE; getEntries returns one shared
 * entry list built once from values().
 */
package app.types;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum ErrorCodeMode {

    WITH_ERROR_CODE,

    WITHOUT_ERROR_CODE;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<ErrorCodeMode> getEntries() {
        return $ENTRIES;
    }
}
