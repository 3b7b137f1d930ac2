package net.quaritor.snap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.externalsearch.ExternalWidgetConfig;

/**
 * What the external-widget search screen shares with the plugin that opens it: the widget's
 * config (set by ExternalDataPlugin before the launch) and the rows picked so far, with their
 * unique-key values (the tags) that the result lists tick.
 */
public final class AppState {

    public static final ValueSets valueSets = new ValueSets();
    public static ExternalWidgetConfig externalWidgetConfig;
    public static final List<Map<String, String>> selectedData = new ArrayList<>();
    public static final List<String> selectedDataTags = new ArrayList<>();
    public static boolean hasAnySelection;

    private AppState() {
    }

    /** Drops the selection: no row picked, nothing changed. */
    public static void disableSelectionChange() {
        selectedData.clear();
        selectedDataTags.clear();
        hasAnySelection = false;
    }

    public static void setSelectionChanged(boolean changed) {
        hasAnySelection = changed;
    }

    public static final class ValueSets {

        public void setExternalWidgetConfig(ExternalWidgetConfig config) {
            externalWidgetConfig = config;
        }

        /** The unique-key values of the picked rows. */
        public static List<String> getSelectedValues() {
            return selectedDataTags;
        }
    }
}
