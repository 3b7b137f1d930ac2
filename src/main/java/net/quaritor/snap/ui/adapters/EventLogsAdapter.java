/*
 * Shows a flat list of EventLogListItem in which each item's view type marks it as a date heading
 * or a message row. getItemViewType passes that id to onCreateViewHolder, which picks the layout.
 * onBindViewHolder branches on the same id, so both kinds of row share one holder class with a
 * text and a time field. setItems only swaps the list reference, so the caller must notify the
 * adapter afterwards.
 */
package net.quaritor.snap.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import dialogs.ViewType;
import net.quaritor.snap.R;
import net.quaritor.snap.model.EventLogListItem;
import net.quaritor.snap.model.db.EventLevel;

/**
 * The event log list: a heading for each date, then that date's messages with their time; errors in
 * red.
 */
public class EventLogsAdapter extends RecyclerView.Adapter<EventLogsAdapter.RowHolder> {

    private final Context context;
    private List<EventLogListItem> items;

    public EventLogsAdapter(List<EventLogListItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public void setItems(List<EventLogListItem> items) {
        // No notify call here; the RecyclerView keeps its old rows until the caller signals the
        // change.
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than the date id gets the message layout.
        int layout = viewType == ViewType.DATE_VIEW.getId() ? R.layout.eventlog_date_item : R.layout.eventlog_message_item;
        return new RowHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
        EventLogListItem item = items.get(position);
        if (item.getViewType() == ViewType.DATE_VIEW.getId()) {
            // Date rows set neither the time view nor the text colour.
            holder.text.setText(item.getDate());
        } else {
            holder.time.setText(item.getHour());
            holder.text.setText(item.getMessageText());
            // The colour is set on every bind because holders are recycled between error and other
            // rows; without it a reused row would stay red.
            holder.text.setTextColor(item.getSeverity() == EventLevel.ERROR ? Color.RED : Color.BLACK);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView text;
        /**
         * Looked up in both layouts; findViewById gives null where a layout lacks it, and it is
         * read only for message rows.
         */
        final TextView time;

        RowHolder(View view) {
            super(view);
            text = view.findViewById(R.id.eventlog_text);
            time = view.findViewById(R.id.eventlog_time);
        }
    }
}
