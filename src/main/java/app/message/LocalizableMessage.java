package app.message;

/**
 * A message that can be passed to {@link MessageLocalizer} to get a localized string.
 *
 */
public interface LocalizableMessage {

    /**
     * NO_KEY indicates the absence of a reference key for looking up in a message
     * bundle, in which case arguments[0] contains a literal msg of otherwise
     * undetermined encoding.
     */
    String NO_KEY = new String("\0");

    /**
     * @return the bundle name in which the message id (key) should be looked up.
     */
    String getBundleName();

    /**
     * @return a list of one or more arguments to be formatted as arguments to a MessageFormat pattern.
     */
    Object[] getArguments();

    /**
     * @return the message id (key) within the bundle.
     */
    public String getKey();
}
