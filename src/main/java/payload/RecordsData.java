package payload;

import java.util.HashMap;

import records.AppAssetRecord;
import records.AppRecordData;

/** The records of a push batch: app records and asset records, each by its record id. */
public class RecordsData {
    private HashMap<String, AppRecordData> appRecords;
    private HashMap<String, AppAssetRecord> assetRecords;

    public void setAppRecords(HashMap<String, AppRecordData> appRecords) {
        this.appRecords = appRecords;
    }

    public void setAssetRecords(HashMap<String, AppAssetRecord> assetRecords) {
        this.assetRecords = assetRecords;
    }
}
