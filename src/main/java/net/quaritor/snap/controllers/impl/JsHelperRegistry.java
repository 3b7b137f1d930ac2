/*
 * Maps an app version string to one JsHelper. Registering a version again replaces the earlier
 * helper, and looking up an unknown version returns null.
 */
package net.quaritor.snap.controllers.impl;

import java.util.HashMap;

public class JsHelperRegistry {

    HashMap<String, JsHelper> helpers;

    public JsHelperRegistry() {
        helpers = new HashMap<>();
    }

    public void register(final String appVersion, JsHelper helper) {
        helpers.put(appVersion, helper);
    }

    public JsHelper getHelper(final String appVersion) {
        return helpers.get(appVersion);
    }

    public void unregister(final String appVersion) {
        helpers.remove(appVersion);
    }
}
