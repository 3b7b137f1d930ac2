/*
 * Shows one ViewPager page per device login from multiTenantUtils's tenant list and keeps
 * appConfig's current device and tenant in step with the page on screen. onCreateView injects
 * members, builds the pager, restores any saved position and then picks the start page. onResume
 * rebuilds only when the device order no longer matches the stored ids and container indexes, or
 * when the reorder preference flag is set. currentPosition is the shared state: the page listener,
 * saved instance state and selectInitialPage all write it, and setCurrentPosition clamps negative
 * values to 0.
 */
package net.quaritor.snap.ui.activities.fragments;

import messaging.MessengerUtils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.inject.Inject;

import preferences.AppSharedPreferences;

import java.util.List;

import login.DeviceLogin;

import net.quaritor.snap.R;
import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.model.DeviceIdStore;
import net.quaritor.snap.module.settings.GlobalSettingsManager;
import net.quaritor.snap.ui.activities.CatalogueActivity;
import net.quaritor.snap.ui.adapters.DevicePagerAdapter;
import net.quaritor.snap.utils.MultiTenantUtils;
import net.quaritor.snap.utils.PreferenceUtils;
import registration.DeviceRegistrationManager;

public class DeviceSwipeFragment extends Fragment {

	@Inject
	private DeviceIdStore appConfig;
	private ViewPager pager;
	private List<DeviceLogin> devices;
	@Inject
	private MultiTenantUtils multiTenantUtils;
	@Inject
	private DeviceRegistrationManager deviceRegistrationManager;
	private DevicePagerAdapter pagerAdapter;
	@Inject
	private GlobalSettingsManager settingsManager;
	@Inject
	private MessengerUtils messengerUtils;
    private static final String CURRENT_POSITION_KEY = "CURRENT_POSITION";
	private int currentPosition;
	@Inject
    private AppSharedPreferences appSharedPreferences;
	private ViewPager.OnPageChangeListener pageChangeListener;

	/**
	 * Returns null when the list is unset or the index is at or past its end, so
	 * updateToolbarTitle can skip the toolbar update.
	 */
	private String getDeviceIdAt(int index) {
		if(devices != null && devices.size() > index) {
			return devices.get(index).getDeviceId();
		} else {
			return null;
		}
	}

	/**
	 * Stops at the first device whose id is not among the stored ids, or whose stored container
	 * index differs from its list position. For devices [A, B] with A's stored index 1, this
	 * returns true at i = 0. If every device matches, the stored reorder flag decides. devices
	 * must already be set by setupPager.
	 */
	private boolean shouldReorderContainers() {
		boolean shouldReorderContainers = false;
		for (int i = 0; i < devices.size(); i++) {
			String deviceId = devices.get(i).getDeviceId();
			if (!appConfig.getStoredDeviceIds().contains(deviceId)) {
				shouldReorderContainers = true;
				break;
			}

			int index = appSharedPreferences.getContainerIndex(deviceId);
			if (index != i) {
				shouldReorderContainers = true;
				break;
			}
		}

		if (!shouldReorderContainers) {
			shouldReorderContainers = PreferenceUtils.getPreferences(getContext()).getBoolean("KEY_REORDER_DEVICE_CONTAINERS", false);
		}
		return shouldReorderContainers;
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle bundle) {
		// Injection must come before setupPager, which reads multiTenantUtils and appConfig.
		ServiceLocator.getInstance().getInjector().injectMembers(this);
		View view = inflater.inflate(R.layout.catalog_swipe_fragment_layout, container, false);
		pager = (ViewPager) view.findViewById(R.id.pager);
		setupPager();
		// The saved position is applied after setupPager, which resets the position to 0.
		// selectInitialPage can still override it with the default or preferred device.
		if (bundle != null) {
			setCurrentPosition(bundle.getInt(CURRENT_POSITION_KEY));
		}
		selectInitialPage();
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(CURRENT_POSITION_KEY, currentPosition);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (shouldReorderContainers()) {
			// Order of the containers has changed, so rebuild the pager.
			setupPager();
			selectInitialPage();
		}
	}

	public void setupPager() {
		// An empty tenant list finishes this activity and those below it in the task, and returns
		// before touching the pager or adapter.
		devices = multiTenantUtils.getTenantList();
		if(devices.isEmpty()) {
			getActivity().finishAffinity();
			return;
		}
		pagerAdapter = new DevicePagerAdapter(getChildFragmentManager(), devices);
		pager.removeAllViews();
		pager.setAdapter(pagerAdapter);
		pager.setCurrentItem(0);
		setCurrentPosition(0);

		// Each rebuild creates a new listener, so the old one is removed first. Otherwise every
		// rebuild would add one more listener to the same pager.
		if (pageChangeListener != null) {
			pager.removeOnPageChangeListener(pageChangeListener);
		}
		pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Selecting a page switches appConfig to that page's device and to the tenant
				// mapped to that device.
				String deviceId = devices.get(position).getDeviceId();
				appConfig.resetDeviceId(deviceId);
				appConfig.setTenantId(appConfig.getAppIdFor(deviceId));
				DeviceSwipeFragment.this.updateToolbarTitle(position);
				setCurrentPosition(position);
			}
		};
		pager.addOnPageChangeListener(pageChangeListener);

		if(getActivity() != null) {
			((CatalogueActivity) getActivity()).attachViewPager(pager);
		}
	}

	public int getCurrentPosition() {
		return currentPosition;
	}

	/**
	 * Matching ignores case and returns the first hit, or -1 when no device matches.
	 */
	public int indexOfDevice(String deviceId) {
		for (int i = 0; i < devices.size(); i++) {
			if (devices.get(i).getDeviceId().equalsIgnoreCase(deviceId)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The checks run in order and later ones override earlier ones: the reorder flag resets the
	 * page to 0, then the default device wins, then the preferred device. For devices [A, B, C]
	 * with B as default and C as preferred, the page ends at 2. Both flags are cleared once read,
	 * so each takes effect only once.
	 */
	public void selectInitialPage() {
		if (getContext() == null || devices.isEmpty()) {
			return;
		}
		boolean reOrdered = PreferenceUtils.getPreferences(getContext()).getBoolean("KEY_REORDER_DEVICE_CONTAINERS", false);
		if (reOrdered) {
			setCurrentPosition(0);
			PreferenceUtils.getPreferences(getContext()).edit()
				.putBoolean("KEY_REORDER_DEVICE_CONTAINERS", false)
				.apply();
		}

		boolean showActiveTenant = PreferenceUtils.getPreferences(getContext()).getBoolean("KEY_SHOULD_SHOW_ACTIVE_TENANT", false);
		if (showActiveTenant) {
			PreferenceUtils.getPreferences(getContext()).edit()
				.putBoolean("KEY_SHOULD_SHOW_ACTIVE_TENANT", false)
				.apply();
		}

		for (int i = 0; i < devices.size(); i++) {
			if (settingsManager.isDefaultDevice(devices.get(i).getDeviceId())) {
				setCurrentPosition(i);
				break;
			}
		}

		for (int i = 0; i < devices.size(); i++) {
			if (settingsManager.isPreferredDevice(devices.get(i).getDeviceId())) {
				setCurrentPosition(i);
				break;
			}
		}

		int currentItem = getCurrentPosition();
		// In active-tenant mode the page follows the stored device id. Only when that id is not in
		// the list does it fall back to page 0 and reset appConfig.
		if (showActiveTenant) {
			String appId = appConfig.getStoredDeviceId();
			int index = indexOfDevice(appId);
			if(index < 0) {
				currentItem = 0;
				String deviceId = devices.get(currentItem).getDeviceId();
				appConfig.resetDeviceId(deviceId);
				appConfig.setTenantId(appConfig.getAppIdFor(deviceId));
			} else {
				currentItem = index;
			}
		} else {
			// A restored position can be beyond a shorter, rebuilt list, so it falls back to 0
			// before indexing.
			if(currentItem >= devices.size()) {
				currentItem = 0;
			}
			String deviceId = devices.get(currentItem).getDeviceId();
			appConfig.resetDeviceId(deviceId);
			appConfig.setTenantId(appConfig.getAppIdFor(deviceId));
		}
		setCurrentPosition(currentItem);
		pager.setCurrentItem(currentItem);
		updateToolbarTitle(currentItem);
		if(getActivity()!=null) {
			((CatalogueActivity) getActivity()).setIndicatorCurrentPosition(currentItem);
		}
	}

	private void updateToolbarTitle(int position) {
		String deviceID = getDeviceIdAt(position);
		if (deviceID != null && !deviceID.isEmpty() && getActivity() != null) {
			((CatalogueActivity) getActivity()).updateToolBar(deviceID);
		}
	}

	/**
	 * Any value of 0 or below is stored as 0; larger values are kept without an upper bound check.
	 */
	public void setCurrentPosition(int currentPosition) {
		if (currentPosition > 0) {
			this.currentPosition = currentPosition;
		} else {
			this.currentPosition = 0;
		}
	}

}
