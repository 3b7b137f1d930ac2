package compatibility;

import java.util.List;

/** Whether a tenant's stored app data still belongs to older versions of an app. */
public interface AppCompatibilityService {

    /** @param olderAppVersions the app versions the upgrade's migration maps from. */
    boolean requiresMigration(String appId, String environmentId, String deviceId, List<String> olderAppVersions);
}
