package net.quaritor.snap.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * MessageResolver  returns message string
 */
public abstract class MessageResolver {

    protected final Context context;
    private final String packageName;

    protected MessageResolver(final Context context) {
        this.context = context;
        this.packageName = context.getPackageName();
    }

    /**
     * Returns string based on resource name
     *
     * @param msgId              msgId resource identifier.
     * @param resources resources
     *
     * @return the string value of the resource, or an empty string if it is not found.
     */

    String lookupString(final String msgId, final Resources resources) {
        int resourceId = 0;
        String requiredString;

        if (msgId != null) {
            resourceId = resources.getIdentifier(msgId, "string", packageName);
        }

        if (resourceId == 0) {
            requiredString = "";
        } else {
            requiredString = resources.getString(resourceId);
        }

        return requiredString;
    }

    /**
     * Returns the message defined in strings file
     *
     * @param msgId string resource identifier
     *
     * @return a string  value of the resource
     */

    public abstract String getMessage(final String msgId);
}
