/*
 * Checks that the business-app access-type fetch stores what the tenant server returns, keyed by
 * device and app. The server gets one app, 7, with a single element, and the executor is run for
 * the enrolled device. The stored element is then read back by entity id and by form id. Reads for
 * another app or another device find nothing. The server is stopped in a finally block so a failed
 * assertion still releases it.
 */
package net.quaritor.snap.module.businessappmodule.services.accesstype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.quaritor.snap.database.AppElementsAccessTypeDaoHelper;
import net.quaritor.snap.testing.TenantApps;
import tenantserver.TenantServer;

/**
 * A business app's element access types, fetched from the tenant's server when an app opens
 * (AppActivity, WorkflowFormPlugin), are kept in the tenant's database and read back by the
 * plugins by entity id and by form (data-geny id).
 */
@RunWith(RobolectricTestRunner.class)
public class BusinessAppAccessTypeExecutorTest {

    @Test
    public void accessTypesFromTheServerAreStoredForTheTenantAndReadBackByEntityAndForm() throws Exception {
        TenantServer server = new TenantServer().start(0);
        try {
            String deviceId = TenantApps.enrol(server, "Acme");
            // One element with entity "entity-1", form "form-1" and access type 1, the values read
            // back below.
            JsonObject element = new JsonObject();
            element.addProperty("EntityId", "entity-1");
            element.addProperty("DataGenyId", "form-1");
            element.addProperty("EntityType", 2);
            element.addProperty("AccessType", 1);
            JsonArray elements = new JsonArray();
            elements.add(element);
            JsonObject app = new JsonObject();
            app.addProperty("AppId", 7);
            app.add("Elements", elements);
            // The element list hangs under the app's "Elements" key and is added to tenant Acme's
            // records before the fetch.
            server.records.addApp("Acme", app);

            TenantApps.get(BusinessAppAccessTypeExecutor.class).execute(deviceId);

            AppElementsAccessTypeDaoHelper accessTypes = TenantApps.get(AppElementsAccessTypeDaoHelper.class);
            assertEquals(1, accessTypes.getAppElementAccess(deviceId, 7, "entity-1").getAccessType());
            // A lookup by form id "form-1" has to land on the same element, so it yields entity
            // "entity-1".
            assertEquals("entity-1", accessTypes.getFormElementAccess(deviceId, 7, "form-1").getEntityId());
            // App 8 and device "dev-other" have no rows, so both reads return null; rows are keyed
            // by device, app and entity.
            assertNull(accessTypes.getAppElementAccess(deviceId, 8, "entity-1"));
            assertNull(accessTypes.getAppElementAccess("dev-other", 7, "entity-1"));
            // Only the device the executor ran for is reported as having access types.
            assertTrue(TenantApps.get(AccessTypeManager.class).hasAccessType(deviceId));
            assertFalse(TenantApps.get(AccessTypeManager.class).hasAccessType("dev-other"));
        } finally {
            server.stop();
        }
    }
}
