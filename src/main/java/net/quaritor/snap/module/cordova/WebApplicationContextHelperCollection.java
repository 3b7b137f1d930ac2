/*
 * Hands out one WebApplicationContextHelper per combination of tenant device id, app id and
 * environment id, so each web app instance keeps its own reported context. getSuitableObject, the
 * MultiAppProvider entry point, delegates to a private lookup. That lookup scans a list of
 * metadata records and, when no record matches, gets a helper from ServiceLocator and records it
 * under that key. Records are only ever added, never removed, so a helper found once is returned
 * for the same key on every later call.
 */
package net.quaritor.snap.module.cordova;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.module.multiapps.MultiAppProvider;

/**
 * Keeps one WebApplicationContextHelper per tenant device id, app id and environment id, the same
 * way ApplicationContextHelperCollection keeps the page stacks. Each is created on first lookup.
 */
public class WebApplicationContextHelperCollection implements MultiAppProvider<WebApplicationContextHelper> {

    /**
     * Holds one record per distinct key. It is searched from the start on each call, so lookup
     * time grows with the number of app instances seen.
     */
    private final List<WebApplicationContextHelperMetadata> webApplicationContextHelperMetadataList = new ArrayList<>();

    @Inject
    public WebApplicationContextHelperCollection() {
        // nothing
    }

    private WebApplicationContextHelper getSuitableWebAppContextHelper(final String tenantDeviceId, final int appId, final String environmentId) {

        WebApplicationContextHelper webApplicationContextHelper = null;
        for (final WebApplicationContextHelperMetadata webApplicationContextHelperMetadata : webApplicationContextHelperMetadataList) {
            // A record matches only when all three parts are equal. For example, app 5 in
            // environment "a" and app 5 in environment "b" on the same device get different
            // helpers.
            if (webApplicationContextHelperMetadata.appId == appId &&
                    webApplicationContextHelperMetadata.deviceId.equals(tenantDeviceId) &&
                    webApplicationContextHelperMetadata.environmentId.equals(environmentId)) {
                webApplicationContextHelper = webApplicationContextHelperMetadata.webApplicationContextHelper;
                break;
            }
        }
        if (webApplicationContextHelper == null) {
            // When nothing matched, the helper comes from the service locator. It is stored before
            // returning, so the next call with the same key finds it in the list instead of asking
            // the locator again.
            webApplicationContextHelper = (WebApplicationContextHelper) ServiceLocator.getService(WebApplicationContextHelper.class);
            final WebApplicationContextHelperMetadata webApplicationContextHelperMetadata = new WebApplicationContextHelperMetadata();
            webApplicationContextHelperMetadata.setWebApplicationContextHelper(webApplicationContextHelper);
            webApplicationContextHelperMetadata.setDeviceId(tenantDeviceId);
            webApplicationContextHelperMetadata.setAppId(appId);
            webApplicationContextHelperMetadata.setEnvironmentId(environmentId);
            webApplicationContextHelperMetadataList.add(webApplicationContextHelperMetadata);
        }
        return webApplicationContextHelper;
    }

    @Override
    public WebApplicationContextHelper getSuitableObject(final String tenantDeviceId, final int appId, final String environmentId) {
        return getSuitableWebAppContextHelper(tenantDeviceId, appId, environmentId);
    }

    /**
     * Key and value of one list entry. The enclosing lookup reads the fields directly; the class
     * has setters only.
     */
    private static class WebApplicationContextHelperMetadata {
        private int appId;
        private String deviceId;
        private WebApplicationContextHelper webApplicationContextHelper;
        private String environmentId;

        public void setWebApplicationContextHelper(final WebApplicationContextHelper webApplicationContextHelper) {
            this.webApplicationContextHelper = webApplicationContextHelper;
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
