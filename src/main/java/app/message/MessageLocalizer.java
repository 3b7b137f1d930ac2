/*
 * Turns a LocalizableMessage into text in a fixed locale: it loads the named ResourceBundle,
 * caches it by name, fetches the pattern for the message key, localizes any nested message
 * arguments recursively, and formats the result with MessageFormat. Bundle and key lookup failures
 * return a marker string from formatFailure instead of throwing. The bundle cache is a plain
 * HashMap shared by all calls on one instance and has no synchronization.
 */
package app.message;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A MessageLocalizer instance is used to translate LocalizableMessages to
 * localized Strings in some Locale.
 */
public class MessageLocalizer {

    private final Locale locale;
    /**
     * A raw map from bundle name to ResourceBundle; entries are never removed, and an entry may be
     * null when no bundle was found.
     */
    private final HashMap bundleCache;

    public MessageLocalizer() {
        this(Locale.getDefault());
    }

    /**
     * Builds the marker text from the key and arguments; for example key "greeting" with arguments
     * {"Ann", 3} gives "[failed to localize] greeting(Ann, 3)".
     */
    private String formatFailure(final LocalizableMessage message) {
        final String id = message.getKey();
        final Object[] argv = message.getArguments();
        final StringBuilder text = new StringBuilder();

        text.append("[failed to localize] ");
        text.append(id);
        // Null arguments leave out the parentheses, and an empty array gives "()".
        if (argv != null) {
            text.append('(');
            for (int i = 0; i < argv.length; i++) {
                if (i != 0) {
                    text.append(", ");
                }
                text.append(String.valueOf(argv[i]));
            }
            text.append(')');
        }

        return text.toString();
    }
    
    /**
     * @return the locale
     */
    public Locale getLocale() {
        return this.locale;
    }

    /**
     * Localizes a {@code message} to a String in this object's {@code locale}.
     * Arguments of the message that are themselves LocalizableMessage objects
     * are localized first and passed as Strings to the top-level message.
     * 
     * @param message to be localized.
     * @return the localized message.
     */
    public String localize(final LocalizableMessage message) {
        // The message's key is read once here and used for both the literal-text check and the
        // later pattern lookup.
        final String realKey = message.getKey();

        // An identity comparison, so only the NO_KEY instance itself matches, not some other
        // string "\0"; such a message must carry its literal text as a String in arguments[0].
        if (realKey == LocalizableMessage.NO_KEY) {
            return (String) message.getArguments()[0];
        }

        final String bundleName = message.getBundleName();
        ResourceBundle bundle;

        try {
            // A cache hit skips ResourceBundle.getBundle, so every name is looked up on the
            // classpath only until a bundle has been found for it.
            bundle = (ResourceBundle) bundleCache.get(bundleName);

            if (null == bundle) {
                try {
                    bundle = ResourceBundle.getBundle(bundleName, this.locale);
                } catch (MissingResourceException e) {
                    // retry with the bundle name after its last dot
                    int dot = bundleName.lastIndexOf('.');
                    // A name without a dot, such as "Messages", gets no retry and leaves bundle
                    // null; "app.res.Messages" is retried as "Messages".
                    if (dot != -1) {
                        String badBundleName = bundleName.substring(dot + 1);
                        try {
                            bundle = ResourceBundle.getBundle(badBundleName, this.locale);
                        } catch (MissingResourceException e2) {
                            return formatFailure(message);
                        }
                    }
                }

                // Whatever was found is cached, including null, and a null entry means the lookup
                // runs again on the next call for that name.
                bundleCache.put(bundleName, bundle);
            }

            if (null == bundle) {
                return formatFailure(message);
            }
        } catch (MissingResourceException e1) {
            return formatFailure(message);
        }

        String pattern;
        try {
            // A null key looks up "undefined" directly.
            pattern = bundle.getString(realKey == null ? "undefined" : realKey);
        } catch (MissingResourceException e) {
            try {
                // A key missing from the bundle falls back to the bundle's "undefined" entry
                // before the call gives up.
                pattern = bundle.getString("undefined");
            } catch (MissingResourceException e2) {
                return formatFailure(message);
            }
        }

        try {
            Object[] arguments = message.getArguments();

            // Nested messages are localized first and written back into the array returned by
            // getArguments; for BundledMessage that is its own array, so later reads see strings.
            for (int i = 0; i < arguments.length; ++i) {
                Object ithArg = arguments[i];
                if (ithArg instanceof LocalizableMessage) {
                    arguments[i] = localize((LocalizableMessage) ithArg);
                }
            }
            // For example, the pattern "Hello {0}" with arguments {"Ann"} gives "Hello Ann"; only
            // MissingResourceException is caught, so other exceptions from formatting reach the
            // caller.
            return MessageFormat.format(pattern, arguments);
        } catch (MissingResourceException e) {
            // fall through: handled below
        }
        // Reached only after the catch above, giving the same marker text as the other failures.
        return formatFailure(message);
    }

    /**
     * Stores the locale for every lookup and starts with an empty bundle cache.
     */
    public MessageLocalizer(final Locale locale) {
        this.locale = locale;
        this.bundleCache = new HashMap();
    }
}
