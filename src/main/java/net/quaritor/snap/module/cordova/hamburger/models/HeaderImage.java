/*
 * Gson-mapped image block used by both Header and Footer. It holds the image url, an onClick
 * string, a visibility string and its own Style.
 */
package net.quaritor.snap.module.cordova.hamburger.models;

import com.google.gson.annotations.SerializedName;

public class HeaderImage {

    /**
     * Kept as an uninterpreted string; nothing in this class resolves or runs it.
     */
    @SerializedName("onClick")
    private String onClick;

    @SerializedName("style")
    private Style style;

    /**
     * Raw url text from the JSON, with no validation.
     */
    @SerializedName("url")
    private String url;

    @SerializedName("visibility")
    private String visibility;

    public String getOnClick() {
        return onClick;
    }

    public Style getStyle() {
        return style;
    }

    public String getUrl() {
        return url;
    }

    public String getVisibility() {
        return visibility;
    }

    public void setOnClick(String onClick) {
        this.onClick = onClick;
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
