/*
 * Checks that the message list shows only the active tenant's stored messages, and that tapping
 * one marks it read and opens its detail screen. Two tenants get one message each, so a single
 * list item shows that the list is filtered to device-1. The detail activity is built from the
 * intent the tap started.
 */
package net.quaritor.snap.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.inject.Injector;

import java.util.List;

import net.quaritor.snap.R;
import net.quaritor.snap.database.NotificationMessageDaoHelper;
import net.quaritor.snap.model.db.NotificationMessage;
import net.quaritor.snap.testing.Await;
import net.quaritor.snap.ui.EnrolledTenant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The message centre: the active tenant's messages, a tap marks one read and opens it. */
@RunWith(RobolectricTestRunner.class)
public class MessagesListActivityTest {

    /**
     * Builds a message for the given device whose title is "Title " plus its id, so id "41" gives
     * the "Title 41" the detail screen is checked for.
     */
    private static NotificationMessage message(String deviceId, String id, String text) {
        NotificationMessage m = new NotificationMessage();
        m.setNotificationId(id);
        m.setTitle("Title " + id);
        m.setMessage(text);
        m.setDeviceId(deviceId);
        m.setTime(System.currentTimeMillis());
        return m;
    }

    @Test
    public void listsTheTenantsMessagesAndOpensOne() throws Exception {
        EnrolledTenant.enrol("other", null, "t", null);
        // The injector from the second enrolment supplies the DAO that saves the messages of both
        // tenants.
        Injector injector = EnrolledTenant.enrol("device-1", null, "t", null);
        NotificationMessageDaoHelper dao = injector.getInstance(NotificationMessageDaoHelper.class);
        dao.saveMessage(message("device-1", "41", "Hello"), "device-1");
        dao.saveMessage(message("other", "42", "Not here"), "other");

        MessagesListActivity screen = Robolectric.buildActivity(MessagesListActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.rvUniversities);
        // A RecyclerView creates no child rows until it is measured and laid out, so each poll
        // lays it out at 1080 by 1920 and waits for an item and a row; getChildAt(0) below depends
        // on this.
        Await.until(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            return list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0;
        });
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Hello", ((TextView) list.getChildAt(0).findViewById(R.id.message_item_body)).getText().toString());

        list.getChildAt(0).performClick();
        Intent opened = Await.screen(MessageDetailActivity.class);
        // Read status is checked in storage after the detail intent was seen; stored.get(0) is
        // device-1's only message.
        List<NotificationMessage> stored = dao.getMessages("device-1");
        assertTrue(stored.get(0).getReadStatus());

        MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, opened).setup().get();
        assertEquals("Title 41", ((TextView) detail.findViewById(R.id.message_detail_title)).getText().toString());
        assertEquals("Hello", ((TextView) detail.findViewById(R.id.message_detail_body)).getText().toString());
        // Marking read touched only the tapped tenant's message.
        assertFalse(dao.getMessages("other").get(0).getReadStatus());
    }
}
