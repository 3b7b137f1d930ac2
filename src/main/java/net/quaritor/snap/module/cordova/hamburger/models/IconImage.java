/*
 * Gson-mapped icon for a menu item, holding a url, a visibility string and a Style. It is like
 * HeaderImage but has no onClick field, so an icon carries no click action of its own in this
 * model.
 */
package net.quaritor.snap.module.cordova.hamburger.models;

import com.google.gson.annotations.SerializedName;

public class IconImage {

    @SerializedName("style")
    private Style style;

    @SerializedName("url")
    private String url;

    @SerializedName("visibility")
    private String visibility;

    public Style getStyle() {
        return style;
    }

    public String getUrl() {
        return url;
    }

    public String getVisibility() {
        return visibility;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVisibility(String visibility) {
        this.visibility = visibility;
    }
}
