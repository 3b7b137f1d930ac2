package callbacks;

/**
 * A listener with no events of its own; implementations add the ones they handle.
 */
public interface Listener {
}
