/*
 * Binds NotificationMessage entries to rows of title, body and elapsed time, with the title bold
 * while unread. The click listener, set on each bind, passes that row's message to open. open
 * first stores the read flag through the DAO given by setMessageDao, then starts
 * MessageDetailActivity with the title, body and timestamp as extras. setMessages replaces the
 * list reference without notifying; without a DAO, a tap opens the message but leaves its read
 * flag unchanged.
 */
package net.quaritor.snap.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import exceptions.DatabaseException;
import net.quaritor.snap.R;
import net.quaritor.snap.database.NotificationMessageDaoHelper;
import net.quaritor.snap.model.db.NotificationMessage;
import net.quaritor.snap.ui.activities.MessageDetailActivity;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.TimeAgoFormatter;

/**
 * The message centre's list: unread messages in bold; a tap marks the message read and opens it.
 */
public class MessagesAdapter extends RecyclerView.Adapter<MessagesAdapter.MessageHolder> {

    private final Context context;
    /**
     * Starts empty, so getItemCount is 0 until setMessages is called.
     */
    private List<NotificationMessage> messages = new ArrayList<>();
    /**
     * May stay null; open then skips the read-status update.
     */
    private NotificationMessageDaoHelper messageDao;

    public MessagesAdapter(Context context) {
        this.context = context;
    }

    public void setMessages(List<NotificationMessage> messages) {
        this.messages = messages;
    }

    public void setMessageDao(NotificationMessageDaoHelper messageDao) {
        this.messageDao = messageDao;
    }

    @NonNull
    @Override
    public MessageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MessageHolder(LayoutInflater.from(context).inflate(R.layout.message_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MessageHolder holder, int position) {
        NotificationMessage message = messages.get(position);
        holder.title.setText(message.getTitle());
        holder.body.setText(message.getMessage());
        // The formatter gets the elapsed milliseconds: a message stamped 90 000 ms before now is
        // passed 90000.
        holder.time.setText(TimeAgoFormatter.formatTimeAgo(System.currentTimeMillis() - message.getTimestamp()));
        // Both typefaces are set because a recycled holder may come from a message with the other
        // read state.
        holder.title.setTypeface(null, message.getReadStatus() ? Typeface.NORMAL : Typeface.BOLD);
        // The lambda captures this bind's message, and binding again replaces the listener.
        holder.itemView.setOnClickListener(v -> open(message));
    }

    private void open(NotificationMessage message) {
        // The in-memory flag is set before saving and stays set if the save throws; the exception
        // is only logged and the detail screen still opens.
        if (!message.getReadStatus() && messageDao != null) {
            message.setRead(true);
            try {
                messageDao.updateReadStatus(message, message.getDeviceId());
            } catch (DatabaseException e) {
                Logger.logException("[MessagesAdapter][open] read status not saved", e);
            }
        }
        // Only the title, body and timestamp travel as extras; the detail screen gets no message
        // id.
        Intent intent = new Intent(context, MessageDetailActivity.class);
        intent.putExtra(MessageDetailActivity.KEY_MESSAGE_TITLE, message.getTitle());
        intent.putExtra(MessageDetailActivity.KEY_MESSAGE_BODY, message.getMessage());
        intent.putExtra(MessageDetailActivity.KEY_MESSAGE_TIME, message.getTimestamp());
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    static class MessageHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView body;
        final TextView time;

        MessageHolder(View view) {
            super(view);
            title = view.findViewById(R.id.message_item_title);
            body = view.findViewById(R.id.message_item_body);
            time = view.findViewById(R.id.message_item_time);
        }
    }
}
