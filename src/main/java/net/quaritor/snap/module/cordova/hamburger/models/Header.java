/*
 * Gson-mapped header of the menu: an id, an optional image, title and subtitle blocks, a Style and
 * a visibility string; accessors only store and return references. Footer declares identical
 * fields and keys, so a change to the JSON shape of one needs the same change in the other to keep
 * both parsing alike.
 */
package net.quaritor.snap.module.cordova.hamburger.models;

import com.google.gson.annotations.SerializedName;

public class Header {

    @SerializedName("id")
    private String id;

    @SerializedName("image")
    private HeaderImage image;

    @SerializedName("style")
    private Style style;

    /**
     * Gson matches the capitalized key "SubTitle" exactly; any other casing in the JSON leaves
     * this field null.
     */
    @SerializedName("SubTitle")
    private HeaderSubTitle SubTitle;

    @SerializedName("title")
    private HeaderTitle title;

    @SerializedName("visibility")
    private String visibility;

    public String getId() {
        return id;
    }

    public HeaderImage getImage() {
        return image;
    }

    public Style getStyle() {
        return style;
    }

    public HeaderSubTitle getSubTitle() {
        return SubTitle;
    }

    public HeaderTitle getTitle() {
        return title;
    }

    public String getVisibility() {
        return visibility;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage(HeaderImage image) {
        this.image = image;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public void setSubTitle(HeaderSubTitle subTitle) {
        SubTitle = subTitle;
    }

    public void setTitle(HeaderTitle title) {
        this.title = title;
    }

    public void setVisibility(String visibility) {
        this.visibility = visibility;
    }
}
