package net.quaritor.snap.module.cordova.hamburger.models;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped subtitle block for Header and Footer, holding text, click action, disabled flag and
 * visibility as strings plus a Style. Its fields and keys match HeaderTitle exactly, but the two
 * are separate types.
 */
public class HeaderSubTitle {

    /**
     * Stored as a String, unlike MenuItem where "disabled" is a boolean. Readers must therefore
     * compare text here rather than test a flag.
     */
    @SerializedName("disabled")
    private String disabled;

    @SerializedName("onClick")
    private String onClick;

    @SerializedName("style")
    private Style style;

    @SerializedName("text")
    private String text;

    @SerializedName("visibility")
    private String visibility;

    public String getDisabled() {
        return disabled;
    }

    public String getOnClick() {
        return onClick;
    }

    public Style getStyle() {
        return style;
    }

    public String getText() {
        return text;
    }

    public String getVisibility() {
        return visibility;
    }

    public void setDisabled(String disabled) {
        this.disabled = disabled;
    }

    public void setOnClick(String onClick) {
        this.onClick = onClick;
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
