/*
 * Loads the stored notification messages for one device in the background and hands the resulting
 * list to a ResultDelegate from onPostExecute.
 */
package net.quaritor.snap.module.taskmanager.tasks;

import java.util.List;

import callback.ResultDelegate;
import net.quaritor.snap.database.NotificationMessageDaoHelper;
import net.quaritor.snap.model.db.NotificationMessage;

public class MessageLoadTask extends BackgroundTask<List<NotificationMessage>> {

    private final NotificationMessageDaoHelper messageDao;
    private final String deviceId;
    private final ResultDelegate resultDelegate;

    /**
     * deviceId selects which messages the DAO returns. The delegate receives the loaded list
     * through onPostExecute.
     */
    public MessageLoadTask(ResultDelegate resultDelegate, String deviceId, NotificationMessageDaoHelper messageDao) {
        this.resultDelegate=resultDelegate;
         this.messageDao = messageDao;
        this.deviceId = deviceId;
    }

    @Override
    protected List<NotificationMessage> doInBackground() {
       return messageDao.getMessages(deviceId);
    }

    @Override
    protected void onPostExecute(List<NotificationMessage> result) {
        resultDelegate.postResult(result);
    }
}
