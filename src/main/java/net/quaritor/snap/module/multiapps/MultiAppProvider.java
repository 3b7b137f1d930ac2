package net.quaritor.snap.module.multiapps;

/** Hands out the one object of type T that serves a tenant (device or store id), app and environment. */
public interface MultiAppProvider<T> {
    T getSuitableObject(String deviceId, int appId, String environmentId);
}
