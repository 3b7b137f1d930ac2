package net.quaritor.snap.module.appdatamanager;

import com.google.inject.Inject;

import java.util.HashMap;
import java.util.Map;

import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.module.multiapps.MultiAppProvider;

/**
 * Keeps one FormDataManager per (store id, app id, environment id), made on first use, so that the
 * submit status and list size of an app stay with that app.
 */
public class FormDataManagerCollection implements MultiAppProvider<FormDataManager> {
    private final Map<String, FormDataManager> managers = new HashMap<>();

    @Inject
    FormDataManagerCollection() {
    }

    @Override
    public synchronized FormDataManager getSuitableObject(String appStoreId, int appId, String environmentId) {
        String key = appStoreId + "|" + appId + "|" + environmentId;
        FormDataManager manager = managers.get(key);
        if (manager == null) {
            manager = (FormDataManager) ServiceLocator.getService(FormDataManager.class);
            managers.put(key, manager);
        }
        return manager;
    }
}
