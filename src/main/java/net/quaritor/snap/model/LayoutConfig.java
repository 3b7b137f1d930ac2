/*
 * Bundles a Context, an int layout id and a dismissible flag.
 */
package net.quaritor.snap.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

public class LayoutConfig {

    @SerializedName("context")
    private Context context;
    @SerializedName("layout")
    private int layout;
    private boolean dismissible;

    public Context getContext() {
        return this.context;
    }

    public int getLayout() {
        return this.layout;
    }

    public boolean isDismissible() {
        return this.dismissible;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setDismissible(boolean dismissible) {
        this.dismissible = dismissible;
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }
}
