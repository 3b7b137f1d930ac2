/*
 * Gson-mapped footer of the hamburger menu, reusing the header's image, title and subtitle types
 * and a shared Style; the getters and setters only store and return references. It declares the
 * same fields and JSON keys as Header, so the same JSON shape populates either class.
 */
package net.quaritor.snap.module.cordova.hamburger.models;

import com.google.gson.annotations.SerializedName;

public class Footer {

    @SerializedName("id")
    private String id;

    @SerializedName("image")
    private HeaderImage image;

    @SerializedName("style")
    private Style style;

    /**
     * The JSON key is the capitalized "SubTitle". Gson matches keys case-sensitively, so a
     * lowercase "subTitle" in the payload would leave this field null.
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
