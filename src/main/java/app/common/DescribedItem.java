package app.common;

import org.jetbrains.annotations.NotNull;

/**
 * Named item, which includes info about an item or operation
 */
public abstract class DescribedItem {
    @NotNull
    private String name;

    @NotNull
    private Describable describable;

    protected DescribedItem(@NotNull String name, @NotNull Describable describable) {
        this.name = name;
        this.describable = describable;
    }

    /**
     * Returns item/operation description
     *
     * @return Item/operation description
     */
    @NotNull
    public String getDescriptionText() {
        return getDescribable().getDescription();
    }

    /**
     * Returns {@link Describable} object which describes the item/operation
     *
     * @return Describable object
     */
    @NotNull
    public Describable getDescribable() {
        return describable;
    }

    @NotNull
    @Override
    public String toString() {
        final String description = getDescriptionText();
        // An empty description gives the bare name rather than "name ()"; otherwise name Backup
        // with description nightly gives "Backup (nightly)".
        if (description.length() > 0) {
            return name + " (" + description + ")";
        } else {
            return name;
        }
    }
}
