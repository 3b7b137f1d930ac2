/*
 * Holds the style values Gson reads from a hamburger configuration, each under the JSON key of the
 * same name, as unparsed strings. A key missing from the JSON leaves its field null, so each
 * getter can return null and callers must handle that before parsing a colour or size.
 */
package net.quaritor.snap.module.cordova.hamburger.models;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-bound style of a hamburger part. Every value stays the raw JSON string; HamburgerHelper
 * parses the colours, sizes and paddings.
 */
public class Style {

    @SerializedName("backgroundColor")
    private String backgroundColor;

    @SerializedName("fontColor")
    private String fontColor;

    @SerializedName("fontSize")
    private String fontSize;

    @SerializedName("height")
    private String height;

    /**
     * The four paddings are separate strings, one per side, and none falls back to another or to a
     * default here.
     */
    @SerializedName("paddingLeft")
    private String paddingLeft;

    @SerializedName("paddingTop")
    private String paddingTop;

    @SerializedName("paddingRight")
    private String paddingRight;

    @SerializedName("paddingBottom")
    private String paddingBottom;

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getFontColor() {
        return fontColor;
    }

    public String getFontSize() {
        return fontSize;
    }

    public String getHeight() {
        return height;
    }

    public String getPaddingLeft() {
        return paddingLeft;
    }

    public String getPaddingTop() {
        return paddingTop;
    }

    public String getPaddingRight() {
        return paddingRight;
    }

    public String getPaddingBottom() {
        return paddingBottom;
    }
}
