/*
 * Holds migration settings read by Gson: "Migrations" maps string keys to lists of entries, and
 * "Mapping" maps to a four-level nested table of strings. Either field stays null when its key is
 * absent from the JSON.
 */
package app.migration;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;

public class MigrationConfig {
    @SerializedName("Migrations")
    private HashMap<String, List<MigrationEntry>> migrations;
    @SerializedName("Mapping")
    private HashMap<String, HashMap<String, HashMap<String, HashMap<String, String>>>> mapping;

    public HashMap<String, HashMap<String, HashMap<String, HashMap<String, String>>>> getMapping() {
        return mapping;
    }

    public HashMap<String, List<MigrationEntry>> getMigrations() {
        return migrations;
    }

    public void setMapping(HashMap<String, HashMap<String, HashMap<String, HashMap<String, String>>>> mapping) {
        this.mapping = mapping;
    }

    public void setMigrations(HashMap<String, List<MigrationEntry>> migrations) {
        this.migrations = migrations;
    }
}
