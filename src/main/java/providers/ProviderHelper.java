package providers;

/**
 * Bound (unscoped) by AppGuiceModule; no caller uses a member yet, so it holds none.
 */
public class ProviderHelper {
}
