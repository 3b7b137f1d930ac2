/*
 * Checks the message bus: subscribers receive each sent message with its action and values, and
 * the three send forms map their arguments differently. The last two tests use a fresh
 * MessengerUtils held per test instance, while the first goes through the injector's instances.
 */
package messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.inject.Injector;

import net.quaritor.snap.ui.EnrolledTenant;

@RunWith(RobolectricTestRunner.class)
public class MessengerUtilsTest {

    private final MessengerUtils bus = new MessengerUtils();
    private final List<Message2> received = new ArrayList<>();
    /**
     * Every delivered message is appended to received, so its size counts deliveries.
     */
    private final MessageSubscriber subscriber = received::add;

    /** Screens subscribe through AppMessenger and senders send through MessengerUtils: one bus in the app's injector. */
    @Test
    public void deliversNamedMessageWithItsValuesToSubscriber() {
        Injector injector = EnrolledTenant.injector();
        injector.getInstance(AppMessenger.class).subscribe(subscriber);
        Map<String, Object> payload = new HashMap<>();
        payload.put("deviceId", "tenant-1");
        payload.put("appId", 7);

        injector.getInstance(MessengerUtils.class).sendMessage("SHOW_DIALOG_CLOSE_OPENED_APPS", payload);

        assertEquals(1, received.size());
        Message2 message = received.get(0);
        assertEquals("SHOW_DIALOG_CLOSE_OPENED_APPS", message.getAction());
        assertEquals("tenant-1", message.getExtra("deviceId"));
        // The map's deviceId entry is read as an extra and appId as a value, keeping its type as
        // the integer 7.
        assertEquals(7, (int) message.getValue("appId"));
    }

    @Test
    public void singleStringIsTheDeviceIdAndBundleEntriesAreValues() {
        bus.registerSubscriber(subscriber);
        Bundle bundle = new Bundle();
        bundle.putString("errorMessage", "blocked");

        // A single string argument becomes the message's deviceId, a Bundle's entries become data,
        // and a bare action leaves deviceId null.
        bus.sendMessage("PIN_SETUP_CANCELLED", "tenant-2");
        bus.sendMessage("SHOW_ACCOUNT_BLOCKED_MSG", bundle);
        bus.sendMessage("LOAD_LOGS");

        assertEquals(3, received.size());
        assertEquals("tenant-2", received.get(0).get("deviceId"));
        assertEquals("blocked", received.get(1).getData("errorMessage"));
        assertEquals("LOAD_LOGS", received.get(2).getType());
        assertNull(received.get(2).get("deviceId"));
    }

    @Test
    public void unsubscribedSubscriberGetsNothingAndEachSubscriberIsAddedOnce() {
        bus.subscribe(subscriber);
        // The same subscriber added through both methods is still delivered to once.
        bus.addSubscriber(subscriber);
        bus.sendMessage("REFRESH_CATALOG", "tenant-1");
        assertEquals(1, received.size());

        bus.unsubscribe(subscriber);
        bus.sendMessage("REFRESH_CATALOG", "tenant-1");
        assertEquals(1, received.size());
    }
}
