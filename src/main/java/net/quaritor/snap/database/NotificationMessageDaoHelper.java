/*
 * Stores and reads notification messages for one device through that device's Room DAO, saving
 * each message as a JSON string. Each public method checks its input and hands off to a private
 * helper. The helper gets the DAO from TenantDaoProvider, casts it to DeviceMessagesDao and runs
 * one query. Save, delete and mark-read log any failure and rethrow it as DatabaseException.
 * Listing and counting log the failure and return an empty list or zero. The class keeps no state
 * apart from its two injected collaborators, and the DAO is looked up again on every call.
 */
package net.quaritor.snap.database;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import app.database.entity.DeviceMessageEntity;
import exceptions.DatabaseException;
import net.quaritor.snap.database.room.dao.appandtenantspecific.DeviceMessagesBaseDao;
import net.quaritor.snap.database.room.dao.appandtenantspecific.DeviceMessagesDao;
import net.quaritor.snap.model.db.NotificationMessage;
import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.Logger;
import db.tenant.TenantDaoProvider;

public class NotificationMessageDaoHelper {
    /**
     * Supplies the per-device DAO for every operation. The class keeps no DAO reference between
     * calls.
     */
    private final TenantDaoProvider roomContractManager;
    private final GsonHelper gsonHelper;

    @Inject
    public NotificationMessageDaoHelper(TenantDaoProvider roomContractManager, GsonHelper gsonHelper) {
        this.roomContractManager = roomContractManager;
        this.gsonHelper = gsonHelper;
    }

    /**
     * A null message returns false and leaves the store untouched. Otherwise the method returns
     * true after deleting by message id, or throws DatabaseException.
     */
    public boolean deleteMessage(NotificationMessage message, String deviceId) throws DatabaseException {
        boolean result = false;
        if (message != null) {
            result = deleteMessageById(deviceId, message.getMessageId());
        }

        return result;
    }

    public List<NotificationMessage> getMessages(String deviceId) {
        return loadMessages(deviceId);
    }

    /**
     * Passes false to the DAO's getMessageCount. If that query fails, the method returns zero
     * instead of throwing.
     */
    public int getReadUnreadMessagesCount(String deviceId) {
        return countReadUnreadMessages(deviceId);
    }

    /**
     * A null message returns false. Otherwise the message is written as a new row and true is
     * returned, or DatabaseException is thrown.
     */
    public boolean saveMessage(NotificationMessage message, String deviceId) throws DatabaseException {
        boolean result = false;
        if (message != null) {
            result = insertMessage(deviceId, message);
        }

        return result;
    }

    /**
     * A null message returns false. Otherwise the stored row is marked read and its JSON is
     * replaced with the current message.
     */
    public boolean updateReadStatus(NotificationMessage message, String deviceId) throws DatabaseException {
        boolean result = false;
        if (message != null) {
            result = setMessageRead(deviceId, message);
        }

        return result;
    }

    private boolean deleteMessageById(String deviceId, String id) throws DatabaseException {
        boolean result;
        try {
            // getMessageDao returns the base type. If the provider hands back a different subtype,
            // this cast throws ClassCastException, which the catch below turns into
            // DatabaseException.
            DeviceMessagesDao messagesDao = (DeviceMessagesDao) getMessageDao(deviceId);
            messagesDao.deleteMessage(id);
            result = true;
        } catch (Exception ex) {
            Logger.logException("[MessageDao] [deleteMessage] ", ex);
            // Rethrowing after logging means callers never see a false result from a failure. They
            // see the exception instead.
            throw new DatabaseException(ex);
        }
        return result;
    }

    private DeviceMessagesBaseDao getMessageDao(String deviceId) {
        return roomContractManager.getDeviceMessagesDao(deviceId);
    }

    private List<NotificationMessage> loadMessages(String deviceId) {
        // The list is created before the try block, so a failure partway through the loop returns
        // the messages already parsed. For example, if the third of five rows has bad JSON, two
        // messages are returned.
        List<NotificationMessage> messages = new ArrayList<>();
        try {
            DeviceMessagesDao messagesDao = (DeviceMessagesDao) getMessageDao(deviceId);
            List<DeviceMessageEntity> messageEntities = messagesDao.getAllMessages();
            // A null or empty result from the DAO gives an empty list, never null.
            if (messageEntities != null && !messageEntities.isEmpty()) {
                for (DeviceMessageEntity messageEntity : messageEntities) {
                    // Each row's JSON column is turned back into a full NotificationMessage, in
                    // the order the DAO returns the rows.
                    messages.add(gsonHelper.fromJson(messageEntity.getJson(), NotificationMessage.class));
                }
            }

        } catch (Exception ex) {
            Logger.logException("[MessageDao] [getMessages] ", ex);
        }
        return messages;
    }

    private int countReadUnreadMessages(String deviceId) {
        // Starts at zero so that a failed lookup or query returns 0.
        int count = 0;
        try {
            DeviceMessagesDao messagesDao = (DeviceMessagesDao) getMessageDao(deviceId);
            count = messagesDao.getMessageCount(false);

        } catch (Exception ex) {
            Logger.logException("[MessageDao] [getReadUnreadMessagesCount] ", ex);
        }
        return count;
    }

    private boolean insertMessage(String deviceId, NotificationMessage message) throws DatabaseException {
        boolean result;
        try {
            // The id, read status and timestamp are copied into their own columns, and the whole
            // message is stored as JSON in the last argument.
            DeviceMessageEntity messageEntity = new DeviceMessageEntity(message.getMessageId(), message.getReadStatus(),
                    message.getTimestamp(), gsonHelper.toJson(message));
            DeviceMessagesDao messagesDao = (DeviceMessagesDao) getMessageDao(deviceId);
            messagesDao.insertMessage(messageEntity);
            result = true;

        } catch (Exception ex) {
            Logger.logException("[MessageDao] [saveMessage] ", ex);
            throw new DatabaseException(ex);
        }
        return result;
    }

    private boolean setMessageRead(String deviceId, NotificationMessage message) throws DatabaseException {
        boolean result;
        try {
            DeviceMessagesDao messagesDao = (DeviceMessagesDao) getMessageDao(deviceId);
            // Writes the read flag as true together with freshly serialized JSON, so the flag
            // column and the JSON are updated in one call, matched by message id.
            messagesDao.updateMessage(true, gsonHelper.toJson(message), message.getMessageId());
            result = true;

        } catch (Exception ex) {
            Logger.logException("[MessageDao] [updateReadStatus] ", ex);
            throw new DatabaseException(ex);
        }
        return result;
    }
}
