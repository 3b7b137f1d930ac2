/*
 * Gson-mapped menu body: the ordered list of MenuItem entries, a separator setting and a Style for
 * the menu as a whole.
 */
package net.quaritor.snap.module.cordova.hamburger.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MenuDetails {

    /**
     * Filled from a JSON array in array order, and null if the key is absent. The getter returns
     * this same list, so edits made through it change the model.
     */
    @SerializedName("menuItems")
    private List<MenuItem> menuItems;

    @SerializedName("showSeparatorLineLine")
    private SeparatorLine showSeparatorLineLine;

    @SerializedName("style")
    private Style style;

    public List<MenuItem> getMenuItems() {
        return menuItems;
    }

    public SeparatorLine getShowSeparatorLineLine() {
        return showSeparatorLineLine;
    }

    public Style getStyle() {
        return style;
    }

    public void setMenuItems(List<MenuItem> menuItems) {
        this.menuItems = menuItems;
    }

    public void setShowSeparatorLineLine(SeparatorLine showSeparatorLineLine) {
        this.showSeparatorLineLine = showSeparatorLineLine;
    }

    public void setStyle(Style style) {
        this.style = style;
    }
}
