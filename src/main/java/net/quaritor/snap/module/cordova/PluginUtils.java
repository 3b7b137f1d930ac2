/*
 * Returns the environment id when it is non-null and non-empty, otherwise the given local assets
 * folder name.
 */
package net.quaritor.snap.module.cordova;

public class PluginUtils {

    public String validateAndProvideEnvironmentId(String environmentId, String localAssetsFolderName) {
        if (environmentId != null && !environmentId.isEmpty()) {
            return environmentId;
        }
        return localAssetsFolderName;
    }
}
