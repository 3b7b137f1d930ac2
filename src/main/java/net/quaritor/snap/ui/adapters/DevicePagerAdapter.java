package net.quaritor.snap.ui.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

import login.DeviceLogin;
import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.model.DeviceIdStore;
import net.quaritor.snap.ui.activities.fragments.DeviceAppStartupFragment;
import net.quaritor.snap.ui.activities.fragments.DeviceCatalogFragment;
import net.quaritor.snap.ui.activities.fragments.DeviceLoginFragment;
import preferences.AppSharedPreferences;

/**
 * The pages of the catalogue screen, one per enrolled tenant in the tenant order: the tenant's
 * app catalogue, its startup app while that is being started, or its login page when no user is
 * logged in to it.
 */
public class DevicePagerAdapter extends FragmentStatePagerAdapter {

    private final List<DeviceLogin> devices;
    private final DeviceIdStore deviceIdStore = (DeviceIdStore) ServiceLocator.getService(DeviceIdStore.class);
    private final AppSharedPreferences appSharedPreferences =
            (AppSharedPreferences) ServiceLocator.getService(AppSharedPreferences.class);

    public DevicePagerAdapter(FragmentManager fragmentManager, List<DeviceLogin> devices) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.devices = devices;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        String deviceId = devices.get(position).getDeviceId();
        // A tenant's flag is set by its login and cleared by its logout (CatalogueActivity).
        if (!deviceIdStore.getDeviceIdFlag(deviceId)) {
            return DeviceLoginFragment.newInstance(deviceId);
        }
        if (appSharedPreferences.isStartupInProgress(deviceId)) {
            return DeviceAppStartupFragment.Factory.newInstance(deviceId);
        }
        return DeviceCatalogFragment.newInstance(deviceId);
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    /** Pages are made again when the pager is set up again, e.g. after the tenants were reordered. */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
