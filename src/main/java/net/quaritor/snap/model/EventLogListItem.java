/*
 * Only the calendar and view type are fixed when an item is built; the date text, hour, message
 * text, severity and last-row flag start null or false and are filled by setters. Whoever draws
 * the row then reads them back.
 */
package net.quaritor.snap.model;

import java.util.Calendar;

import net.quaritor.snap.model.db.EventLevel;

/**
 * One row of the event log screen: a date heading (dialogs.ViewType.DATE_VIEW) or a log message of
 * that date (MESSAGE_VIEW).
 */
public class EventLogListItem {

    private final Calendar calendar;
    /**
     * Picks the row layout and cannot change, so a date row never becomes a message row later.
     */
    private final int viewType;
    private String date;
    private String hour;
    private String messageText;
    private EventLevel severity;
    /**
     * Stays false until a caller marks the final message of a date group.
     */
    private boolean lastRowOfDate;

    public EventLogListItem(Calendar calendar, int viewType) {
        this.calendar = calendar;
        this.viewType = viewType;
    }

    public int getViewType() {
        return viewType;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public String getMessageText() {
        return messageText;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public EventLevel getSeverity() {
        return severity;
    }

    public void setSeverity(EventLevel severity) {
        this.severity = severity;
    }

    public boolean isLastRowOfDate() {
        return lastRowOfDate;
    }

    public void setLastRowOfDate(boolean lastRowOfDate) {
        this.lastRowOfDate = lastRowOfDate;
    }
}
