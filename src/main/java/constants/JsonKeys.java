package constants;

/** The JSON key names of a record lock request; toString gives the key. */
public final class JsonKeys {

    private JsonKeys() {
    }

    /** Keys of the blocks of a lock request. */
    public enum JsonBlockKeys {
        METADATA("metadata");

        private final String key;

        JsonBlockKeys(String key) {
            this.key = key;
        }

        @Override
        public String toString() {
            return key;
        }
    }

    /** Keys of the fields of a lock request and of its metadata block. */
    public enum JsonFieldKeys {
        TYPE("type"),
        STATUS("status"),
        LOCK_TAKEN_BY("lockTakenBy"),
        LOCK_TIME("lockTime"),
        LOCK_TAKEN_AT("lockTakenAt"),
        IS_HARD_CHECK_OUT("isHardCheckOut"),
        RESET_HARD_CHECK_OUT("resetHardCheckOut"),
        APP_ID("appId"),
        TENANT_ID("tenantId"),
        VERSION_ID("versionId");

        private final String key;

        JsonFieldKeys(String key) {
            this.key = key;
        }

        @Override
        public String toString() {
            return key;
        }
    }
}
