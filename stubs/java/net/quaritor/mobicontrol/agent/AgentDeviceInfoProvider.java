/*
 * Stand-in for the device-management agent's device-info provider. The agent is a separate host
 * program that can't be had; this plain provider answers the queries the app's MobiControlResolver
 * makes, under the authority the agent serves it by (net.quaritor.mobicontrol.deviceInfo, or the
 * elm and afw forms): content://<authority>/<category>/ gives the rows (device_info_key,
 * device_info_value) of that category, content://<authority>/custom_attribute_info/ the rows
 * (custom_attribute_key, custom_attribute_value), from the values it is given. A category it
 * holds no values for is not served: its query answers null.
 */
package net.quaritor.mobicontrol.agent;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AgentDeviceInfoProvider extends ContentProvider {

    public static final String CUSTOM_ATTRIBUTES = "custom_attribute_info";

    private final Map<String, Map<String, String>> values = new ConcurrentHashMap<>();

    /** The agent holds the value under the key in the category (CUSTOM_ATTRIBUTES for a custom attribute). */
    public AgentDeviceInfoProvider put(String category, String key, String value) {
        values.computeIfAbsent(category, c -> new LinkedHashMap<>()).put(key, value);
        return this;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        Map<String, String> rows = path.isEmpty() ? null : values.get(path.get(0));
        if (rows == null) {
            return null;
        }
        String columns = CUSTOM_ATTRIBUTES.equals(path.get(0)) ? "custom_attribute" : "device_info";
        MatrixCursor cursor = new MatrixCursor(new String[]{columns + "_key", columns + "_value"});
        rows.forEach((key, value) -> cursor.addRow(new Object[]{key, value}));
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        return 0;
    }
}
