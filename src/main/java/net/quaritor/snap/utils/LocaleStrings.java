package net.quaritor.snap.utils;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Resolves message ids to the app's strings in one fixed language (for example "en"), whatever
 * the device's locale, so stored and exported event logs read the same on every device.
 */
public class LocaleStrings extends MessageResolver {

    private final Context localizedContext;

    public LocaleStrings(final Context context, final String languageTag) {
        super(context);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(Locale.forLanguageTag(languageTag));
        this.localizedContext = context.createConfigurationContext(configuration);
    }

    @Override
    public String getMessage(final String msgId) {
        return lookupString(msgId, localizedContext.getResources());
    }
}
