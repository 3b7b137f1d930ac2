/*
 * Hands out one ApplicationContextHelper per combination of tenant device id, app id and
 * environment id, creating it on first request. Lookups scan a list of metadata records in
 * insertion order. A miss obtains a new helper from the ServiceLocator, records it under the three
 * keys and returns it. Later calls with the same keys therefore get the same helper, along with
 * its page stack. Within this class, records are only ever added, never removed.
 */
package net.quaritor.snap.module.cordova;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.module.multiapps.MultiAppProvider;

public class ApplicationContextHelperCollection implements MultiAppProvider<ApplicationContextHelper> {

    private final List<ApplicationContextHelperMetadata> applicationContextHelperMetadataList = new ArrayList<>();

    @Inject
    public ApplicationContextHelperCollection() {
        // nothing
    }

    private ApplicationContextHelper getSuitableAppContextHelper(final String tenantDeviceId, final int appId, final String environmentId) {

        ApplicationContextHelper applicationContextHelper = null;
        for (final ApplicationContextHelperMetadata applicationContextHelperMetadata : applicationContextHelperMetadataList) {
            // All three keys must match. The string ids compare by content through equals, so
            // equal ids held in different String objects find the same record.
            if (applicationContextHelperMetadata.appId == appId &&
                    applicationContextHelperMetadata.deviceId.equals(tenantDeviceId) &&
                    applicationContextHelperMetadata.environmentId.equals(environmentId)) {
                applicationContextHelper = applicationContextHelperMetadata.applicationContextHelper;
                break;
            }
        }
        // On a miss, for example the first call for app 7 in a given tenant and environment, the
        // new helper is stored before it is returned. A second call with those keys then finds it
        // in the loop above.
        if (applicationContextHelper == null) {
            applicationContextHelper = (ApplicationContextHelper) ServiceLocator.getService(ApplicationContextHelper.class);
            final ApplicationContextHelperMetadata applicationContextHelperMetadata = new ApplicationContextHelperMetadata();
            applicationContextHelperMetadata.setApplicationContextHelper(applicationContextHelper);
            applicationContextHelperMetadata.setDeviceId(tenantDeviceId);
            applicationContextHelperMetadata.setAppId(appId);
            applicationContextHelperMetadata.setEnvironmentId(environmentId);
            applicationContextHelperMetadataList.add(applicationContextHelperMetadata);
        }
        return applicationContextHelper;
    }

    @Override
    public ApplicationContextHelper getSuitableObject(final String tenantDeviceId, final int appId, final String environmentId) {
        return getSuitableAppContextHelper(tenantDeviceId, appId, environmentId);
    }

    /**
     * Record tying a helper to its lookup keys. The outer class reads its private fields directly,
     * which Java allows for a nested class.
     */
    private static class ApplicationContextHelperMetadata {
        private int appId;
        private String deviceId;
        private ApplicationContextHelper applicationContextHelper;
        private String environmentId;

        public void setApplicationContextHelper(final ApplicationContextHelper applicationContextHelper) {
            this.applicationContextHelper = applicationContextHelper;
        }

        public void setAppId(final int appId) {
            this.appId = appId;
        }

        public void setDeviceId(final String deviceId) {
            this.deviceId = deviceId;
        }

        public void setEnvironmentId(final String environmentId) {
            this.environmentId = environmentId;
        }
    }
}
