/*
 * Contract for objects that expose a description string declared never null.
 */
package app.common;

import org.jetbrains.annotations.NotNull;

public interface Describable {
    @NotNull String getDescription();
}
