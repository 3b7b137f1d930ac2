/*
 * Gson-mapped settings for the hamburger widget, tying together the header, footer, menu details,
 * events and a shared Style, with display fields kept as raw strings. Nested objects stay null
 * when their JSON keys are absent. Getters return the stored references directly, so changes made
 * through getLinkedPages affect this object.
 */
package net.quaritor.snap.module.cordova.hamburger.models;

import com.google.gson.annotations.SerializedName;

public class HamburgerConfiguration {

    @SerializedName("displayOn")
    private String displayOn;

    /**
     * This is a primitive boolean, so an absent "isActive" key reads as false rather than null.
     * Its accessor pair is isActive and setActive rather than a get/set pair.
     */
    @SerializedName("isActive")
    private boolean isActive;

    @SerializedName("events")
    private Events events;

    @SerializedName("footer")
    private Footer footer;

    @SerializedName("header")
    private Header header;

    /**
     * Deserialized from a JSON array. It is null when the key is missing, which callers must tell
     * apart from an empty array.
     */
    @SerializedName("linkedPages")
    private String[] linkedPages;

    /**
     * Kept as the raw string from the JSON; no numeric parsing happens here.
     */
    @SerializedName("maxWidth")
    private String maxWidth;

    @SerializedName("menuDetails")
    private MenuDetails menuDetails;

    @SerializedName("style")
    private Style style;

    public String getDisplayOn() {
        return displayOn;
    }

    public Events getEvents() {
        return events;
    }

    public Footer getFooter() {
        return footer;
    }

    public Header getHeader() {
        return header;
    }

    public String[] getLinkedPages() {
        return linkedPages;
    }

    public String getMaxWidth() {
        return maxWidth;
    }

    public MenuDetails getMenuDetails() {
        return menuDetails;
    }

    public Style getStyle() {
        return style;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public void setDisplayOn(String displayOn) {
        this.displayOn = displayOn;
    }

    public void setEvents(Events events) {
        this.events = events;
    }

    public void setFooter(Footer footer) {
        this.footer = footer;
    }

    public void setHeader(Header header) {
        this.header = header;
    }

    public void setLinkedPages(String[] linkedPages) {
        this.linkedPages = linkedPages;
    }

    public void setMaxWidth(String maxWidth) {
        this.maxWidth = maxWidth;
    }

    public void setMenuDetails(MenuDetails menuDetails) {
        this.menuDetails = menuDetails;
    }

    public void setStyle(Style style) {
        this.style = style;
    }
}
