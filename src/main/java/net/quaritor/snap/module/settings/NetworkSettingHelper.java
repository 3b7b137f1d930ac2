/*
 * Decides whether the current network may be used for a given device id, and replays stored failed
 * network requests once a validated network appears. The active network is classified as none,
 * Wi-Fi-like, cellular or roaming, and that class is checked against per-device settings.
 * initialize, injected after construction, registers one default network callback per process,
 * guarded by a static flag, and runs it through a background handler thread. Network events
 * debounce a call to retryStoredRequestsIfOnline, which may call sendStoredRequests. That method
 * takes the static retry lock, marks each distinct table as syncing, and sends every stored
 * request with a listener sharing the total and a counter.
 */
package net.quaritor.snap.module.settings;

import settings.DeviceRecord;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

import app.network.FailedNetworkRequest;
import app.network.FailedNetworkRequestsNetworkCallListener;

import net.quaritor.snap.R;
import net.quaritor.snap.database.GlobalSettingsDao;
import net.quaritor.snap.database.room.dao.failednetworkrequests.FailedNetworkRequestsDaoManager;
import net.quaritor.snap.model.ConnectionStatus;
import net.quaritor.snap.module.cordova.NetworkApiPlugin;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.NetworkHelper;
import net.quaritor.snap.utils.PreferenceUtils;

import org.apache.cordova.CallbackContext;

/**
 * Helper that uses async callback to track changes of network statuses to check
 * concordance with application's settings (workoncellular and workonroaming).
 */
public class NetworkSettingHelper implements NetworkAccessPolicy
{
	/**
	 * Internal codes returned by getNetworkType and switched on in checkNetworkAccess.
	 */
	private static final int NO_NETWORK = 0;
	private static final int WIFI_NETWORK = 1;
	private static final int CELLULAR_NETWORK = 2;
	private static final int ROAMING_NETWORK = 3;
	/**
	 * Used both as the debounce after network callback events and as the pause before pending
	 * table refreshes are requested.
	 */
	private static final int DEBOUNCE_DELAY_MS = 1000;
	private static final int RETRY_BASE_DELAY_MS = 2000;
	/**
	 * With a base of 2000 and the exponent capped at 5, the largest raw delay is 64000, so this
	 * cap turns it into 60000.
	 */
	private static final int MAX_RETRY_DELAY_MS = 60_000;

	private final GlobalSettingsDao globalSettingsDao;
	private final Context context;
	private final ConnectivityManager connectivityManager;


	private ConnectivityManager.NetworkCallback networkCallback;
	/**
	 * Shared by all instances and drained by requestPendingTableRefreshes; each key is passed to
	 * requestTableRefresh as the app id, and its set holds table ids.
	 */
	public static final ConcurrentMap<String, Set<String>> pendingTableRefreshes = new ConcurrentHashMap<>();
	/**
	 * Static, so a flush started from one instance blocks another from starting; it is set when a
	 * retry starts a flush and cleared on onLost or when no validated network is found.
	 */
	private static final AtomicBoolean flushInProgress = new AtomicBoolean(false);
	/**
	 * Guards sendStoredRequests; only one thread can hold it, and a thread that already holds it
	 * backs off instead of nesting.
	 */
	public static ReentrantLock retryLock = new ReentrantLock();
	private Handler retryHandler;

	/**
	 * Counts consecutive registration failures across instances; reset to 0 on success and used to
	 * compute the backoff.
	 */
	private static final AtomicInteger retryAttempts = new AtomicInteger(0);
	/**
	 * Claims the single default-callback registration for the process; a failed registration
	 * clears it again so a retry can claim it.
	 */
	private static final AtomicBoolean callbackRegistered = new AtomicBoolean(false);

	/**
	 * Its looper backs retryHandler, so debounced flushes and registration retries run off the
	 * callback thread.
	 */
	private final HandlerThread retryThread = new HandlerThread("RetryNetworkThread");

	// ensures initialize() runs exactly once per instance
	private final AtomicBoolean initialized = new AtomicBoolean(false);
	//delayed call
	private final Runnable retryRunnable = () -> retryStoredRequestsIfOnline() ;

	/**
	 * Set in initialize; a fresh NetworkHelper is taken from it for each stored request.
	 */
	private Provider<NetworkHelper> networkHelperProvider;

	private final FailedNetworkRequestsDaoManager failedNetworkRequestDao;

	@Inject
	NetworkSettingHelper(final GlobalSettingsDao globalSettingsDao,
						 final Context context,
						 final FailedNetworkRequestsDaoManager failedNetworkRequestsDao)
	{
		this.globalSettingsDao = globalSettingsDao;
		this.context = context;
		connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		failedNetworkRequestDao = failedNetworkRequestsDao;
	}

	@RequiresApi(api = Build.VERSION_CODES.M)
	private int getNetworkType()
	{
		Network activeNetwork = connectivityManager.getActiveNetwork();
		if (activeNetwork != null)
		{
			final NetworkCapabilities networkCapabilities =
					connectivityManager.getNetworkCapabilities(activeNetwork);
			if (networkCapabilities != null)
			{
				if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
						|| networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_DUN)
						|| hasLowpanTransport(networkCapabilities))
				{
					return getCellularOrRoamingType(connectivityManager);
				}
				if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
						networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) ||
						networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
				{
					return WIFI_NETWORK;
				}
			}
		}
		return NO_NETWORK;
	}

	/**
	 * From Android P on, roaming is read from the absence of NET_CAPABILITY_NOT_ROAMING. If that
	 * lookup throws, for example on null capabilities, it falls back to NetworkInfo.isRoaming,
	 * which older versions use directly.
	 */
	private static int getCellularOrRoamingType(final ConnectivityManager connectivityManager)
	{
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			boolean useCellular;
			try {
				NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
				useCellular = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING);
			} catch (Exception exception) {
				Logger.logException("[NetworkSettingHelperAndroidM][isRoamingOrCellular] exception occurred", exception);
				return activeNetwork.isRoaming() ? ROAMING_NETWORK : CELLULAR_NETWORK ;
			}
			// NOT_ROAMING present means home cellular; absent means roaming.
			return useCellular ? CELLULAR_NETWORK : ROAMING_NETWORK;
		} else {
			return activeNetwork.isRoaming() ? ROAMING_NETWORK : CELLULAR_NETWORK ;
		}
	}

	private static boolean hasLowpanTransport(@NonNull NetworkCapabilities networkCapabilities)
	{
		// TRANSPORT_LOWPAN exists only from API 27, so earlier versions report no LoWPAN.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1)
		{
			return false;
		}

		return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_LOWPAN);
	}

	private boolean isWorkOnCellularAllowed(String deviceId)
	{
		// Defaults to true, so cellular is allowed for a device whose preferences lack the key.
		return PreferenceUtils.getBoolean(PreferenceUtils.getPreferences(context, deviceId), "workoncellular", true);
	}

	private boolean isWorkOnRoamingAllowed(String deviceId)
	{
		// Defaults to false, so roaming is blocked unless the preference was set.
		return PreferenceUtils.getBoolean(PreferenceUtils.getPreferences(context, deviceId), "workonroaming", false);
	}

	@Override
	@RequiresApi(api = Build.VERSION_CODES.M)
	public boolean hasValidatedNetwork() {
		if (connectivityManager == null) {
			return false;
		}

		for (Network network : connectivityManager.getAllNetworks()) {
			NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
			if (capabilities == null) {
				continue;
			}

			// Exclude VPNs
			if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
				continue;
			}

			// Must be a validated network
			if (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Runs on retryHandler after the debounce. Only the caller that flips flushInProgress from
	 * false to true starts a flush, so events arriving during a flush do not start a second one.
	 * Without a validated network the flag is cleared so a later event can try again.
	 */
	private void retryStoredRequestsIfOnline() {
		if (hasValidatedNetwork()) {
			if (flushInProgress.compareAndSet(false, true)) {
				// Null callback context: triggered by the network, so there is no script caller to
				// answer.
				sendStoredRequests(null);
			}
		} else {
			flushInProgress.set(false);
		}
	}

	/**
	 * Posted after a failed registration, which cleared the flag, so the flag must be claimed
	 * again before registering.
	 */
	private void retryRegisterCallback() {
		// Check again inside retry to prevent race with other instance
		if (callbackRegistered.compareAndSet(false, true)) {
			registerDefaultCallback();
		} else {
			Logger.logInfo("[NetworkSettingHelperAndroidM][initialize] Another instance registered callback before retry, skipping retry.");
		}
	}

	/**
	 * Asks for one refresh per table of every app in the map, then empties the whole map.
	 */
	public static void requestPendingTableRefreshes() {
		for (Map.Entry<String, Set<String>> appEntry : pendingTableRefreshes.entrySet()) {
			for (String tableId : appEntry.getValue()) {
				Logger.logInfo("[NetworkSettingHelperAndroidM][processWidgetRefreshing] requesting to refresh table with id: " + tableId + "for app with id: " + appEntry.getKey());
				NetworkApiPlugin.requestTableRefresh(tableId, appEntry.getKey());
			}
		}
		pendingTableRefreshes.clear();
	}


	/**
	 * On a RuntimeException the flag is released and a retry is posted with exponential backoff.
	 * Attempts 1 to 6 wait 2000, 4000, 8000, 16000, 32000 and 60000 ms (64000 capped). Later
	 * attempts stay at 60000 because the exponent stops at 5.
	 */
	private void registerDefaultCallback() {
		try {
			connectivityManager.registerDefaultNetworkCallback(networkCallback);

			retryAttempts.set(0);
			Logger.logInfo("[NetworkSettingHelperAndroidM][initialize] registerDefaultNetworkCallback success");
		} catch (RuntimeException newException) {
			// Allow registration again on a later retry
			callbackRegistered.set(false);

			// Calculate delay: base delay * 2^(attempts - 1), capped at MAX_RETRY_DELAY_MS.
			int attempts = retryAttempts.incrementAndGet();
			int delay = RETRY_BASE_DELAY_MS * (int) Math.pow(2, Math.min(attempts - 1, 5)); // max 2^5 = 32x
			delay = Math.min(delay, MAX_RETRY_DELAY_MS);

			Logger.logException("[NetworkSettingHelperAndroidM][initialize] TooManyRequestsException, retrying in " + delay + "ms, attempt number " + attempts, newException);

			retryHandler.postDelayed(this::retryRegisterCallback, delay);
		}
	}

	@Override
	@RequiresApi(Build.VERSION_CODES.M)
	public ConnectionStatus checkNetworkAccess(final String deviceId)
	{
		ConnectionStatus connectionStatus = new ConnectionStatus();

		final DeviceRecord settings = globalSettingsDao.getGlobalSettings(deviceId);
		if (settings == null)
		{
			connectionStatus.setConnectionAllowed(false);
			connectionStatus.setErrorMessage(context.getString(R.string.some_err));
			return connectionStatus;
		}
		int networkState = getNetworkType();
		String errorMessage;
		switch (networkState)
		{
			case NO_NETWORK:
				connectionStatus.setConnectionAllowed(false);
				errorMessage = context.getString(R.string.no_network_message);
				break;
			case WIFI_NETWORK:
				connectionStatus.setConnectionAllowed(settings.isWifiAllowed());
				// Wi-Fi blocked by settings reuses the no-network message.
				errorMessage = context.getString(R.string.no_network_message);
				break;
			case CELLULAR_NETWORK:
				connectionStatus.setConnectionAllowed(isWorkOnCellularAllowed(deviceId));
				errorMessage = context.getString(R.string.cellular_failed);
				break;
			case ROAMING_NETWORK:
				connectionStatus.setConnectionAllowed(isWorkOnRoamingAllowed(deviceId));
				errorMessage = context.getString(R.string.roaming_failed);
				break;
			default:
				connectionStatus.setConnectionAllowed(false);
				errorMessage = context.getString(R.string.no_network_message);
				break;
		}
		if (!connectionStatus.isConnectionAllowed()) {
			connectionStatus.setErrorMessage(errorMessage);
		}
		return connectionStatus;
	}

	/**
	 * callbackContext is null when called from a network event, or a script callback otherwise. If
	 * the lock is busy or already held by this thread, the method answers success(0) and returns.
	 * With nothing stored, it answers 0, may request pending refreshes, and unlocks. Otherwise the
	 * method returns with the lock still held while requests are sent. Each listener receives this
	 * helper, the DAO, its request, the total and the shared counter.
	 */
	public void sendStoredRequests(final CallbackContext callbackContext) {
		try {
			AtomicInteger counter = new AtomicInteger(0);
			if (!retryLock.isHeldByCurrentThread() && retryLock.tryLock()) {
				// Lock acquired; continue below.
			}else{
				Logger.logDebug("[NetworkSettingHelperAndroidM][checkForStoredRequestsRetrySending] retry lock is not available");
				if (callbackContext != null) {
					Logger.logDebug("[NetworkSettingHelperAndroidM][checkForStoredRequestsRetrySending] replying with success to callbackContext");
					callbackContext.success(0);
				}
				return;
			}

			List<FailedNetworkRequest> failedRequests = failedNetworkRequestDao.getAll();
			final int requestsSize = failedRequests.size();

			Logger.logInfo("[NetworkSettingHelperAndroidM][checkForStoredRequestsRetrySending] "+ requestsSize + " cached failed requests were found");
			if (requestsSize == 0) {
				if (callbackContext != null) {
					Logger.logDebug("[NetworkSettingHelperAndroidM][checkForStoredRequestsRetrySending] replying with success to callbackContext");
					callbackContext.success(0);
				}
				if (!pendingTableRefreshes.isEmpty()) {
					// Add a 1000 ms delay and allow for data access
					Thread.sleep(DEBOUNCE_DELAY_MS);
					requestPendingTableRefreshes();
				}
				retryLock.unlock();
				return;
			}

			// Marks each table once, with the environment and app of its first request; requests
			// for tables A, A, B give two mark calls.
			List<String> markedTables = new ArrayList<>();
			for (FailedNetworkRequest failedRequest : failedRequests) {
				String tableId = failedRequest.getWidgetId();
				if (!markedTables.contains(tableId)) {
					NetworkApiPlugin.markTableSyncingInProgress(tableId, failedRequest.getEnvironmentId(), String.valueOf(failedRequest.getAppId()));
					markedTables.add(tableId);
				}
			}

			for (FailedNetworkRequest failedRequest : failedRequests) {
				// Each request gets its own NetworkHelper from the provider.
				NetworkHelper networkHelper = networkHelperProvider.get();
				networkHelper.sendRequest(failedRequest.getNetworkRequest(), new FailedNetworkRequestsNetworkCallListener(this,failedNetworkRequestDao,failedRequest,requestsSize,counter,callbackContext));
			}
		} catch (Exception exception) {
			Logger.logException("[NetworkSettingHelperAndroidM][checkForStoredRequestsRetrySending] exception occurred", exception);
			// Releases the lock taken above, so a later trigger can flush again after a failure.
			retryLock.unlock();
		}
	}

	@Inject
	void initialize(Provider<NetworkHelper> networkHelperProvider) {

		// ensures initialize() runs exactly once per instance
		if (!initialized.compareAndSet(false, true)) {
			return;
		}

		this.networkHelperProvider = networkHelperProvider;

		if (!callbackRegistered.compareAndSet(false, true)) {
			Logger.logInfo("[NetworkSettingHelperAndroidM][initialize] Network callback already registered process wide, skipping.");
			return;
		}

		if (!retryThread.isAlive()) {
			retryThread.start();
		}
		// getLooper waits until the started thread has a looper, so the handler is bound before
		// any callback can fire.
		retryHandler = new Handler(retryThread.getLooper());

		// Prevent reinitialization from creating new networkCallback object
		if (networkCallback == null) {
			// onAvailable and onCapabilitiesChanged restart a 1000 ms timer, so a burst of events
			// yields one retry a second after the last event. onLost drops any pending retry and
			// clears flushInProgress.
			networkCallback = new ConnectivityManager.NetworkCallback() {
				@Override
				public void onAvailable(@NonNull Network network) {
					if (retryHandler == null) return;
					retryHandler.removeCallbacks(retryRunnable);
					retryHandler.postDelayed(retryRunnable, DEBOUNCE_DELAY_MS);
				}

				@Override
				public void onCapabilitiesChanged(@NonNull Network network, @NonNull NetworkCapabilities caps) {
					if (retryHandler == null) return;
					retryHandler.removeCallbacks(retryRunnable);
					retryHandler.postDelayed(retryRunnable, DEBOUNCE_DELAY_MS);
				}

				@Override
				public void onLost(@NonNull Network network) {
					if (retryHandler == null) return;
					retryHandler.removeCallbacks(retryRunnable);
					flushInProgress.set(false);
				}
			};
		}
		registerDefaultCallback();
	}

}
