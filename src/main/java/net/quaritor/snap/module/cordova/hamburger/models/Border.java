/*
 * Gson-mapped holder for a border's color, opacity, radius and width. Each value stays the raw
 * JSON string with no parsing or unit handling, so consumers must convert values themselves.
 */
package net.quaritor.snap.module.cordova.hamburger.models;

import com.google.gson.annotations.SerializedName;

public class Border {

    /**
     * Gson fills these fields by reflection, matching each JSON key to its annotation; a key
     * missing from the JSON leaves its field null.
     */
    @SerializedName("color")
    private String color;

    @SerializedName("opacity")
    private String opacity;

    @SerializedName("radius")
    private String radius;

    @SerializedName("width")
    private String width;

    public String getColor() {
        return color;
    }

    public String getOpacity() {
        return opacity;
    }

    public String getRadius() {
        return radius;
    }

    public String getWidth() {
        return width;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setOpacity(String opacity) {
        this.opacity = opacity;
    }

    public void setRadius(String radius) {
        this.radius = radius;
    }

    public void setWidth(String width) {
        this.width = width;
    }
}
