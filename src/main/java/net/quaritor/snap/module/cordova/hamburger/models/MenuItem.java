/*
 * Gson-mapped entry of the hamburger menu. It combines an id, a MenuTitle, an optional IconImage,
 * an onClick string, a Style, a visibility string and separate visibility rules. Apart from the
 * primitive disabled flag, every field stays null when the JSON omits it.
 */
package net.quaritor.snap.module.cordova.hamburger.models;

import com.google.gson.annotations.SerializedName;

public class MenuItem {

    /**
     * A primitive boolean, so a missing "disabled" key yields false and the item reads as enabled.
     * Its accessors follow the isDisabled/setDisabled pattern.
     */
    @SerializedName("disabled")
    private boolean disabled;

    @SerializedName("iconImage")
    private IconImage iconImage;

    @SerializedName("id")
    private String id;

    /**
     * Opaque action string; this model neither executes nor validates it.
     */
    @SerializedName("onClick")
    private String onClick;

    @SerializedName("style")
    private Style style;

    @SerializedName("title")
    private MenuTitle title;

    /**
     * A plain string kept alongside visibilityRules. This class does not combine the two, so
     * callers decide how they interact.
     */
    @SerializedName("visibility")
    private String visibility;

    @SerializedName("visibilityRules")
    private HamburgerMenuVisibilityRules visibilityRules;

    public IconImage getIconImage() {
        return iconImage;
    }

    public String getId() {
        return id;
    }

    public String getOnClick() {
        return onClick;
    }

    public Style getStyle() {
        return style;
    }

    public MenuTitle getTitle() {
        return title;
    }

    public String getVisibility() {
        return visibility;
    }

    public HamburgerMenuVisibilityRules getVisibilityRules() {
        return visibilityRules;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public void setIconImage(IconImage iconImage) {
        this.iconImage = iconImage;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOnClick(String onClick) {
        this.onClick = onClick;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public void setTitle(MenuTitle title) {
        this.title = title;
    }

    public void setVisibility(String visibility) {
        this.visibility = visibility;
    }

    public void setVisibilityRules(HamburgerMenuVisibilityRules visibilityRules) {
        this.visibilityRules = visibilityRules;
    }
}
