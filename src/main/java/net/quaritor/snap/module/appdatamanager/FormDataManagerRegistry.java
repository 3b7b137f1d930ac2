package net.quaritor.snap.module.appdatamanager;

import com.google.inject.Inject;

/** The registry name under which AppGuiceModule binds the per-app FormDataManager collection. */
public class FormDataManagerRegistry extends FormDataManagerCollection {
    @Inject
    FormDataManagerRegistry() {
    }
}
