package net.quaritor.snap.ui.views;

/**
 * View helper that the injector hands out as a singleton (AppGuiceModule); no screen calls a member of
 * it yet.
 */
public class ViewHelper {
}
