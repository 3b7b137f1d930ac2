package app.records;

/** The store of a tenant's (device's) app records; AppDataContract is what it does. */
public interface AppStore {
}
