package net.quaritor.snap.utils;

import android.content.Context;

import com.google.inject.Inject;

/**
 * Resolves an event log's message id to the app's string of that name, in the device's language.
 */
public class LocalisedMessageMapper extends MessageResolver {

    @Inject
    public LocalisedMessageMapper(final Context context) {
        super(context);
    }

    @Override
    public String getMessage(final String msgId) {
        return lookupString(msgId, context.getResources());
    }
}
