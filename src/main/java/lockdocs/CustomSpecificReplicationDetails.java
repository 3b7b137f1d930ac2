package lockdocs;

import net.quaritor.snap.model.db.AppConfigInfo;

import records.RecordCheckInData;

/**
 * What a check-out or check-in replication of one record runs on: the app (also read as the app
 * details) and the edit request (also read as the replication info).
 */
public class CustomSpecificReplicationDetails {
    private AppConfigInfo appConfigInfo;
    private RecordCheckInData recordCheckInData;

    public AppConfigInfo getAppConfigInfo() {
        return appConfigInfo;
    }

    public AppConfigInfo getAppDetails() {
        return appConfigInfo;
    }

    public void setAppConfigInfo(AppConfigInfo appConfigInfo) {
        this.appConfigInfo = appConfigInfo;
    }

    public RecordCheckInData getRecordCheckInData() {
        return recordCheckInData;
    }

    public RecordCheckInData getReplicationInfo() {
        return recordCheckInData;
    }

    public void setRecordCheckInData(RecordCheckInData recordCheckInData) {
        this.recordCheckInData = recordCheckInData;
    }
}
