/*
 * Gson model of one string pair read from the PascalCase keys Key and Value; either is null when
 * missing.
 */
package net.quaritor.snap.model;

import com.google.gson.annotations.SerializedName;

public class KeyValuePair {
    @SerializedName("Key")
    private String key;
    @SerializedName("Value")
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
