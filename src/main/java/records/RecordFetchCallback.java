package records;

/**
 * Told whether a record asked for editing can be opened: on success with the record's tag, whether
 * it was checked in, and its tenant, app and environment; on failure with the message to show.
 */
public interface RecordFetchCallback {
    void fetchDataSuccess(String recordTag, boolean checkedIn, String deviceId, int appId, String environmentId);

    void fetchDataError(String message, boolean checkedIn, String recordTag);
}
