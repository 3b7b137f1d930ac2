/*
 * Gson-mapped title of a single menu item, holding text, a visibility string and a Style. Unlike
 * HeaderTitle it has no onClick or disabled fields, so clicks and disabling are set on the
 * enclosing MenuItem instead.
 */
package net.quaritor.snap.module.cordova.hamburger.models;

import com.google.gson.annotations.SerializedName;

public class MenuTitle {

    @SerializedName("style")
    private Style style;

    @SerializedName("text")
    private String text;

    @SerializedName("visibility")
    private String visibility;

    public Style getStyle() {
        return style;
    }

    public String getText() {
        return text;
    }

    public String getVisibility() {
        return visibility;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setVisibility(String visibility) {
        this.visibility = visibility;
    }
}
