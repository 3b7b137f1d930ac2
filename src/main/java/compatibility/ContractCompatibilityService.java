package compatibility;

import java.util.List;

import app.records.AppDataContract;
import net.quaritor.snap.module.appdatamigration.AppDataMigrationRequest;

/** Answers from the tenant's record store: migration is needed while records of an older version remain. */
public class ContractCompatibilityService implements AppCompatibilityService {

    private final AppDataContract appDataContract;

    public ContractCompatibilityService(AppDataContract appDataContract) {
        this.appDataContract = appDataContract;
    }

    @Override
    public boolean requiresMigration(String appId, String environmentId, String deviceId, List<String> olderAppVersions) {
        return appDataContract.countMigratableRecords(
                new AppDataMigrationRequest(deviceId, appId, environmentId, null, olderAppVersions)) > 0;
    }
}
