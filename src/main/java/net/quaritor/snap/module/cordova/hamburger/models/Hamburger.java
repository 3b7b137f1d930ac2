/*
 * Top-level Gson model for one hamburger widget: the widget type and data id as raw strings, plus
 * the HamburgerConfiguration tree that holds the header, footer, menu and styling.
 */
package net.quaritor.snap.module.cordova.hamburger.models;

import com.google.gson.annotations.SerializedName;

public class Hamburger {

    /**
     * Root of the nested configuration. It is null when the JSON omits the key, so callers must
     * check it before reading anything below it.
     */
    @SerializedName("widgetConfiguration")
    private HamburgerConfiguration widgetConfiguration;

    @SerializedName("widgetDataGenyId")
    private String widgetDataGenyId;

    @SerializedName("widgetType")
    private String widgetType;

    public HamburgerConfiguration getWidgetConfiguration() {
        return widgetConfiguration;
    }

    public String getWidgetDataGenyId() {
        return widgetDataGenyId;
    }

    public String getWidgetType() {
        return widgetType;
    }

    public void setWidgetConfiguration(HamburgerConfiguration widgetConfiguration) {
        this.widgetConfiguration = widgetConfiguration;
    }

    public void setWidgetDataGenyId(String widgetDataGenyId) {
        this.widgetDataGenyId = widgetDataGenyId;
    }

    public void setWidgetType(String widgetType) {
        this.widgetType = widgetType;
    }
}
