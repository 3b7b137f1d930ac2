package app.message;

/**
 * A message descriptor referring to a key within a resource bundle.
 */
public final class BundledMessage implements LocalizableMessage {
    private final String bundleName;
    private final String key;
    private final Object[] arguments;

    /**
     * @param bundleName fully qualified name of the resource bundle from which message is to be
     * retrieved.
     * @param key unqualified key of the message within the resource bundle.
     * @param arguments optional arguments passed to {@code MessageFormat.format()} after the
     * message retrieved from the resource bundle.
     */
    public BundledMessage(final String bundleName, final String key, final Object... arguments) {
        this.bundleName = bundleName;
        this.key = key;
        // A null varargs array becomes an empty one, so getArguments never returns null. A
        // non-null array is stored as is, without copying. MessageLocalizer writes localized
        // strings back into that same array.
        this.arguments = arguments == null ? new Object[0] : arguments;
    }

    /**
     * @return the bundleName
     */
    @Override
    public String getBundleName() {
        return bundleName;
    }

    /**
     * @return the arguments
     */
    @Override
    public Object[] getArguments() {
        return arguments;
    }

    /**
     * @return the key
     */
    @Override
    public String getKey() {
        return key;
    }
}
