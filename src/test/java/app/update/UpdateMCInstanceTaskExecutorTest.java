/*
 * Runs the MC-instance update task against a local tenant server with one enrolled device and
 * checks both sides: the listener's callbacks and the details the server stored for that device.
 */
package app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.network.NetworkResponse;
import net.quaritor.snap.module.taskmanager.InterruptionChecker;
import net.quaritor.snap.testing.TenantApps;
import net.quaritor.snap.utils.NetworkCallback;
import tenantserver.TenantServer;

/**
 * The MC instance the agent gives a lockdown app is reported to the tenant's server before the app
 * is installed (MCLockdownHelper runs UpdateMCInstanceToServerTask), and its listener hears back.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateMCInstanceTaskExecutorTest {

    @Test
    public void mcInstanceReachesTheTenantsServerAndTheListenerHearsOfIt() throws Exception {
        TenantServer server = new TenantServer().start(0);
        try {
            String deviceId = TenantApps.enrol(server, "Acme");
            List<String> heard = new ArrayList<>();
            // Each callback appends a marker, so the single expected "success" also shows that no
            // failure callback ran.
            NetworkCallback listener = new NetworkCallback() {
                @Override
                public void onSuccess(NetworkResponse response) {
                    heard.add("success");
                }

                @Override
                public void onFailure(NetworkResponse response) {
                    heard.add("failure " + response.getStatusCode());
                }
            };

            // doInBackground is called directly on the test thread rather than through an
            // executor; the assertions that follow expect the report and its callback to be
            // complete when it returns.
            new UpdateMCInstanceToServerTask(new UpdateMCInstanceTaskExecutor("mc-7", deviceId, listener), new InterruptionChecker())
                    .doInBackground();

            assertEquals(List.of("success"), heard);
            // Acme has only the device enrolled above, so the first device is the one the task
            // reported for; its details hold the sent McInstance object.
            JsonObject sent = server.tenants.tenants.get("Acme").devices.values().iterator().next().details.getAsJsonObject("McInstance");
            assertNotNull(sent);
            assertEquals("mc-7", sent.get("McInstanceId").getAsString());
        } finally {
            server.stop();
        }
    }
}
