package app.records;

/** Deletes stored records of a tenant (device); RecordDeleteHelper is what it does. */
public interface RecordContract {
}
