/*
 * Serves per-app configuration read from each installed app's JSON config file, and caches the
 * parsed AppDetailInfo per device token and per app/environment pair. Nearly every public method
 * goes through loadAppConfig. That method checks the two-level cache and, on a miss, parses the
 * file through GsonHelper and stores the result. Each caller then pulls out one setting, or falls
 * back to a fixed default when loading throws or yields null. Several methods push results to an
 * AppRenderListener or SplashCallback instead of returning them. clearAppCache drops one entry so
 * the next lookup rereads the file, and the Google Maps key path also consults global settings and
 * device-bound decryption.
 */
package app.config;

import appmodel.AppAsset;
import appmodel.AppBuildInfo;
import appmodel.AppData;
import appmodel.AppDetailInfo;
import appmodel.AppDeveloperInfo;
import appmodel.AppFont;
import appmodel.AppTheme;
import appmodel.GoogleMapDetail;
import appmodel.NativeDependency;
import appmodel.SplashAsset;
import appmodel.SplashAssets;
import appmodel.SplashIcon;

import android.content.Context;
import android.content.Intent;

import app.migration.MigrationConfig;

import contract.AppConfigProvider;
import contract.AppRenderListener;

import com.google.inject.Inject;

import dialogs.AppState;

import font.FontDetails;
import font.FontFace;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.quaritor.snap.model.db.AppConfigInfo;
import net.quaritor.snap.module.appmanager.madpcommandhandlers.installationsteps.SplashCallback;
import net.quaritor.snap.module.settings.GlobalSettingsManager;
import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.MapKeyCipher;
import net.quaritor.snap.utils.SnapUtils;
import net.quaritor.snap.utils.StorageHelper;
import net.quaritor.snap.utils.UiHelper;
import net.quaritor.snap.utils.CryptoUtils;

import exceptions.DatabaseException;

/**
 * The Class is responsible for providing app configurations.
 */

public class AppConfigHandler implements AppConfigProvider
{

	private static final int MAX_ATTEMPTS = 2;

	/**
	 * The outer key is the device token. Each value maps "appId_environmentId" (for example appId
	 * 12 and environment "dev" give "12_dev") to the parsed AppDetailInfo. loadAppConfig creates
	 * both levels as ConcurrentHashMaps, so reads and writes from different threads need no lock.
	 */
	private final Map<String, Map> appDetailsCache;

	private final GsonHelper gsonHelper;

	private final StorageHelper storageHelper;

	private final UiHelper uiHelper;
	private final Context context;

	private final GlobalSettingsManager globalSettingsManager;

	/**
	 * Dependencies are supplied by Guice injection. The cache starts empty and fills lazily
	 * through loadAppConfig.
	 */
	@Inject
	public AppConfigHandler(GsonHelper gsonHelper, StorageHelper storageHelper, UiHelper uiHelper,
			GlobalSettingsManager globalSettingsManager, Context context)
	{
		appDetailsCache = new ConcurrentHashMap<String, Map>();
		this.gsonHelper = gsonHelper;
		this.storageHelper = storageHelper;
		this.uiHelper = uiHelper;
		this.globalSettingsManager = globalSettingsManager;
		this.context = context;

	}

	/**
	 * Creates a shortcut for the given app
	 * 
	 * @param deviceToken
	 * @param appId
	 * @param environmentId
	 * @param title
	 */
	private void installShortcut(String deviceToken, int appId, String environmentId, String title)
	{
		uiHelper.installShortcut(deviceToken, appId, environmentId, title);

	}

	/**
	 * Decode API key based on key type.
	 * 
	 * @param mapDetail
	 *            MapDetail object which contains API key and Key type (i.e, if key is for App or Device).
	 * @return decoded Google map API key string.
	 */
	private String decodeMapApiKey(final GoogleMapDetail mapDetail)
	{
		final String mapApiKey;
		if ((mapDetail.getKeyInfo().getInitVector() == null)
				|| mapDetail.getKeyInfo().getInitVector().isEmpty())
		{
			mapApiKey = deobfuscateApiKey(mapDetail.getKeyInfo().getApiKey());
		}
		else
		{
			final String deviceKey = globalSettingsManager.getDeviceKey();
			mapApiKey =
					MapKeyCipher.decrypt(CryptoUtils.generateKey(
							CryptoUtils.getDeviceIdentifier(context), deviceKey),
							mapDetail.getKeyInfo().getInitVector(),
							mapDetail.getKeyInfo().getApiKey());
		}
		return mapApiKey;
	}

	/**
	 * Gets all app details on the given device. A Map is used to cache the details to avoid time consuming disk access.
	 * 
	 * @param deviceToken
	 * @return All app details on the device
	 */
	private Map<String, AppDetailInfo> getDeviceAppMap(String deviceToken)
	{
		// Returns null until loadAppConfig has stored at least one app for this device, so callers
		// must handle a missing map.
		return appDetailsCache.get(deviceToken);

	}

	private List<FontDetails> getFontFamilies(String deviceToken, int appId, String environmentId)
	{
		// Starts as an empty list, so callers such as getFontFilePath can iterate without a null
		// check when loading throws or the config lists no font families.
		List<FontDetails> fontList = new ArrayList<FontDetails>();
		try
		{
			AppDetailInfo appDetailInfo = loadAppConfig(deviceToken, appId, environmentId);
			if (appDetailInfo != null && appDetailInfo.getFontFamilies() != null)
			{
				fontList = appDetailInfo.getFontFamilies();
			}

		}
		catch (final DatabaseException dbException)
		{
			Logger.error("[AppConfigHandlerV1][getFontDetailsList] Exception while getting font details list:" + appId,
					dbException);
		}
		return fontList;
	}

	private AppFont getAppFont(String deviceToken, int appId, String environmentId)
	{
		// Stays null when the config cannot be loaded or declares no app font; getFontPath then
		// returns an empty path.
		AppFont appFont = null;
		try
		{
			final AppDetailInfo appDetailInfo = loadAppConfig(deviceToken, appId, environmentId);
			if (appDetailInfo != null)
			{
				appFont = appDetailInfo.getAppFont();
			}
		}
		catch (final DatabaseException dbException)
		{
			Logger.error("[AppConfigHandlerV1][getTheme] Exception while accessing app details : " + appId, dbException);
		}

		return appFont;
	}

	/**
	 * A linear scan that returns the first entry whose id matches ignoring case, or null when none
	 * does. The id must be non-null, because equalsIgnoreCase is called on it.
	 */
	private static AppData findAppDataById(String id, Iterable<AppData> appData)
	{

		final Iterator<AppData> iterator = appData.iterator();

		while (iterator.hasNext())
		{
			AppData data = iterator.next();

			if (id.equalsIgnoreCase(data.getId()))
				return data;
		}

		return null;
	}

	private SplashAssets getSplashAssets(String deviceToken, int appId, String environmentId)
	{
		// Null here tells loadSplash and loadSplashAssets to skip their callbacks entirely.
		SplashAssets splashAssets = null;
		try
		{
			final AppDetailInfo appDetailInfo = loadAppConfig(deviceToken, appId, environmentId);
			if (appDetailInfo != null)
			{
				splashAssets = appDetailInfo.getSplashAssets();
			}
		}
		catch (final DatabaseException dbException)
		{
			Logger.error("[AppConfigHandlerV1][getTheme] Exception while accessing splash Assets : " + appId, dbException);
		}

		return splashAssets;
	}

	/**
	 * Returns app theme information by loading app configuration json.
	 * 
	 * @param deviceToken
	 * @param appId
	 * @param environmentId
	 * @return the app theme, or null if it could not be loaded
	 */
	private synchronized AppTheme getAppTheme(String deviceToken, int appId, String environmentId)
	{
		// Synchronized on this handler, so theme lookups from applyAppTheme, applyThemeToIntents
		// and updateStatusBarTheme run one at a time. The other config readers take no lock.
		AppTheme appTheme = null;
		try
		{
			final AppDetailInfo appDetailInfo = loadAppConfig(deviceToken, appId, environmentId);
			if (appDetailInfo != null)
			{
				appTheme = appDetailInfo.getTheme();
			}
		}
		catch (final DatabaseException dbException)
		{
			Logger.error("[AppConfigHandlerV1][getTheme] Exception while accessing app details : " + appId, dbException);
		}

		return appTheme;
	}

	/**
	 * Passes the first splash asset's image and CSS paths, together with the splash icon, to the listener.
	 * 
	 * @param appRenderListener
	 * @param splashAssets
	 * @param height
	 * @param width
	 * @param splashIcon
	 */
	private void updateSplashView(String deviceToken, int appId, String environmentId,
			AppRenderListener appRenderListener, SplashAssets splashAssets, int height, int width, String splashIcon)
	{
		// Both paths default to empty strings, so the listener gets non-null values even when no
		// splash screen, folder, file name or CSS path is configured.
		String imagePath = "";
		String cssPath = "";
		if (splashAssets.getSplashScreens() != null && !splashAssets.getSplashScreens().isEmpty())
		{
			// Only the first splash screen is used; any later entries are ignored.
			final SplashAsset splashAsset = splashAssets.getSplashScreens().get(0);
			// Both folder and file name must be present and non-empty to build a file path;
			// otherwise the image path stays empty while the CSS path can still be set.
			if (splashAsset.getFolder() != null && splashAsset.getFileName() != null
					&& !splashAsset.getFolder().isEmpty() && !splashAsset.getFileName().isEmpty())
			{
				final String splashAssetsPath =
						storageHelper.getAppFilePath(deviceToken, appId, environmentId, splashAsset.getFileName(),
								splashAsset.getFolder());
				// The current screen height and width are passed along so the storage helper can
				// derive the oriented variant of the splash file path.
				imagePath = storageHelper.getOrientedFilePath(height, width, splashAssetsPath);
			}

			if (splashAsset.getCssPath() != null && !splashAsset.getCssPath().isEmpty())
			{
				cssPath = splashAsset.getCssPath();
			}
		}

		appRenderListener.updateSplash(imagePath, splashIcon, cssPath);
	}

	private void putDeviceAppMap(String deviceToken, Map<String, AppDetailInfo> deviceApps)
	{
		appDetailsCache.put(deviceToken, deviceApps);
	}

	/**
	 * The API returns unobfuscated API key
	 */
	private static String deobfuscateApiKey(String obfuscatedKey)
	{
		// Reverses a per-character shift: characters at even indexes are decremented by one and
		// those at odd indexes incremented by one. For example, "BC" becomes "AD". A null input
		// throws inside the try, is logged, and leaves the result null.
		String deobfuscatedApiKey = null;
		try
		{
			final char[] inCharArray = obfuscatedKey.toCharArray();
			final char[] unObfuscatedCharArray = new char[obfuscatedKey.length()];
			for (int i = 0; i < inCharArray.length; i++)
			{
				if (i % 2 == 0)
				{
					inCharArray[i] -= 1;
				}
				else
				{
					inCharArray[i] += 1;
				}
				// Copies the just-shifted character into the output at the same index. The input
				// array is also modified in place, but it is a fresh copy from toCharArray.
				System.arraycopy(inCharArray, i, unObfuscatedCharArray, i, 1);
			}
			deobfuscatedApiKey = new String(unObfuscatedCharArray);
		}
		catch (Exception e)
		{
			Logger.error("[AppConfigHandlerV1][unObfuscateApiKey] Exception while un obfuscating google map api key", e);
		}
		return deobfuscatedApiKey;

	}

	@Override
	public boolean isDeleteAfterSync(String deviceToken, int appId, String environmentId)
	{
		// Defaults to false, so when the config cannot be loaded, synced data is kept.
		boolean isDeleteAfterSync = false;
		try
		{
			final AppDetailInfo appDetailInfo = loadAppConfig(deviceToken, appId, environmentId);
			if (appDetailInfo != null)
			{
				isDeleteAfterSync = appDetailInfo.getSyncSettings().isDeleteAfterSync();
			}

		}
		catch (final DatabaseException dbException)
		{
			Logger.error("[AppConfigHandlerV1][isDeleteAfterSync] Exception while app config info", dbException);
		}

		return isDeleteAfterSync;
	}

	@Override
	public void clearAppCache(String deviceToken, int appId, String environmentId)
	{
		final Map<String, AppDetailInfo> deviceApps = getDeviceAppMap(deviceToken);
		// The key must match the "appId_environmentId" format built in loadAppConfig, or the entry
		// would never be found. Only the in-memory entry is dropped; the config file stays and is
		// reread on the next lookup.
		String appIdKey = appId + "_" + environmentId;
		if (deviceApps != null && deviceApps.containsKey(appIdKey))
		{
			deviceApps.remove(appIdKey);
		}

	}

	@Override
	public boolean syncDataOnDelete(String deviceToken, int appId, String environmentId)
	{
		// Defaults to true, so when the config cannot be loaded, data is still synced before
		// deletion.
		boolean syncDataOnDelete = true;
		try
		{

			final AppDetailInfo appInfo = loadAppConfig(deviceToken, appId, environmentId);
			if (appInfo != null)
			{
				syncDataOnDelete = appInfo.getSyncSettings().isSyncDataOnDelete();
			}

		}
		catch (final DatabaseException dbException)
		{
			Logger.error("[AppConfigHandlerV1][syncDataOnDelete] Exception while app config info", dbException);
		}

		return syncDataOnDelete;
	}

	@Override
	public List<NativeDependency> getNativeDependencies(String deviceToken, int appId, String environmentId)
	{
		// Stays null, not empty, when the config or its native global assets section is missing.
		List<NativeDependency> nativeDependencies = null;
		try
		{
			AppDetailInfo appDetailInfo = loadAppConfig(deviceToken, appId, environmentId);
			if (appDetailInfo != null && appDetailInfo.getNativeGlobalAssets() != null)
			{
				nativeDependencies = appDetailInfo.getNativeGlobalAssets().getDependencies();
			}
		}
		catch (DatabaseException dbException)
		{
			Logger.error(
					"[AppConfigHandlerV1][getNativeDependencies] Exception while accessing native global assets dependencies : "
							+ appId,
					dbException);
		}
		return nativeDependencies;
	}

	@Override
	public void loadSplash(String deviceToken, int appId, String environmentId, SplashCallback splashCallback)
	{

		// Nothing reaches the callback when loading failed or no splash assets are configured.
		SplashAssets splashAssets = getSplashAssets(deviceToken, appId, environmentId);

		if (splashAssets != null)
		{
			splashCallback.processSplashAssets(splashAssets.getSplashIcons(), splashAssets.getSplashScreens());
		}

	}

	@Override
	public AppConfigInfo getAppConfigInfo(String deviceToken, int appId, String environmentId)
	{
		AppConfigInfo appInfo = null;

		try
		{
			AppDetailInfo appDetailInfo = loadAppConfig(deviceToken, appId, environmentId);
			if (appDetailInfo != null)
			{
				// A new record is built from the loaded config each call; nothing is read back
				// from the database here.
				appInfo = new AppConfigInfo();
				appInfo.setAppId(String.valueOf(appDetailInfo.getAppId()));
				appInfo.setAppName(appDetailInfo.getAppName());
				appInfo.setDescription(appDetailInfo.getDescription());
				appInfo.setIcon(appDetailInfo.getIcon());
				AppDeveloperInfo developerInfo = appDetailInfo.getDeveloperInfo();
				if (developerInfo != null)
				{
					appInfo.setDeveloperName(developerInfo.getName());
					appInfo.setDeveloperEmail(developerInfo.getEmail());
				}
				appInfo.setAppType(appDetailInfo.getAppType());
				appInfo.setVersion(appDetailInfo.getVersion());
				appInfo.setVersionCode(appDetailInfo.getVersionCode());
				// The record is always marked as installed, using the integer form of the AppState
				// value stored as a string.
				appInfo.setStatus(String.valueOf(AppState.INSTALLED.toInt()));
				// One timestamp is taken and used for both the installed and updated times, so a
				// freshly built record shows them equal.
				final String timeStamp = SnapUtils.getTimestampString();

				appInfo.setInstalledOn(timeStamp);
				appInfo.setUpdatedOn(timeStamp);
				// If any one of environment id, description or name is missing, all three are
				// replaced together. The id falls back to the requested environmentId, the
				// description to an empty string and the name to "Production", which avoids mixing
				// config values with fallbacks.
				if ((appDetailInfo.getEnvironmentId() == null)
						|| appDetailInfo.getEnvironmentId().isEmpty()
						|| appDetailInfo.getEnvironmentDescription() == null
						|| appDetailInfo.getEnvironmentName() == null)
				{
					appInfo.setEnvironmentId(environmentId);
					appInfo.setEnvironmentDescription("");
					appInfo.setEnvironmentName("Production");

				}
				else
				{
					appInfo.setEnvironmentId(appDetailInfo.getEnvironmentId());
					appInfo.setEnvironmentDescription(appDetailInfo.getEnvironmentDescription());
					appInfo.setEnvironmentName(appDetailInfo.getEnvironmentName());
				}
				AppBuildInfo appBuildInfo = appDetailInfo.getBuildInfo();
				if (appBuildInfo != null)
				{
					appInfo.setBuildVersion(appBuildInfo.getBuildVersion());
					appInfo.setBuildDate(appBuildInfo.getBuildDate());
					appInfo.setBuildId(appBuildInfo.getBuildId());
				}

				appInfo.setCategory(appDetailInfo.getCategory());
				appInfo.setPlatform(appDetailInfo.getPlatform());
				appInfo.setAuthor(appDetailInfo.getAuthor());
				appInfo.setPublishedOn(appDetailInfo.getPublishedOn());
			}
		}
		catch (DatabaseException dbException)
		{
			Logger.error("[AppConfigHandlerV1][getAppConfigInfo] Exception while accessing app details : " + appId,
					dbException);
		}

		return appInfo;
	}

	@Override
	public String getFontFilePath(String deviceToken, int appId, String environmentId)
	{

		// Stays empty when no primary face exists or the first primary face has no usable file.
		String selectedFontPath = "";
		List<FontDetails> fontFamilies = getFontFamilies(deviceToken, appId, environmentId);

		// Scans families in order and stops at the first face flagged primary. The result is
		// "faceId/fileName"; for example, a face with id "regular" and files ["a.woff", "a.ttf"]
		// gives "regular/a.ttf". The suffix test has no dot, so it matches any name ending in
		// those letters.
		outerloop: for (FontDetails fontFamily : fontFamilies)
		{
			List<FontFace> fontFaceDetails = fontFamily.getFaces();
			for (FontFace primaryFace : fontFaceDetails)
			{
				if (primaryFace.getPrimary())
				{
					List<String> faceDetails = primaryFace.getFiles();
					for (String fontName : faceDetails)
					{
						// we support only ttf and otf font
						if (fontName.endsWith("ttf") || fontName.endsWith("otf"))
						{
							selectedFontPath = primaryFace.getId() + "/" + fontName;
							break outerloop;
						}
					}

					// Reached when the first primary face has no ttf or otf file. The search stops
					// here and the path stays empty, rather than trying later primary faces.
					break outerloop;
				}
			}

		}
		return selectedFontPath;
	}

	@Override
	public MigrationConfig getMigrationModel(String deviceToken, int appId, String environmentId)
	{
		// A fresh MigrationConfig is returned only when loading throws or yields null. A loaded
		// config returns whatever its own migration config is, which may itself be null.
		MigrationConfig migrationConfig = new MigrationConfig();
		try
		{
			AppDetailInfo appDetailInfo = loadAppConfig(deviceToken, appId, environmentId);
			if (appDetailInfo != null)
			{
				migrationConfig = appDetailInfo.getMigrationConfig();

			}
		}
		catch (DatabaseException dbException)
		{
			Logger.error("[AppConfigHandlerV1][getMigrationModel] Exception while accessing getMigrationModel : " + appId,
					dbException);
		}

		return migrationConfig;
	}

	@Override
	public AppData getAppData(String id, String deviceToken, int appId,
			String environmentId)
	{
		AppData appData = null;
		try
		{
			AppDetailInfo appDetailInfo = loadAppConfig(deviceToken, appId,
					environmentId);

			if (appDetailInfo != null)
			{
				List<AppData> appDataList = appDetailInfo.getAppDataList();
				// A missing or empty list returns null directly, before any id lookup.
				if (appDataList == null || appDataList.isEmpty())
				{
					return null;
				}

				appData = findAppDataById(id, appDataList);
			}
		}
		catch (DatabaseException dbException)
		{
			Logger.error("[AppConfigHandlerV1][getAppData] Exception while app config info", dbException);
		}

		return appData;

	}

	@Override
	public List<FontDetails> getFontDetailsList(String deviceToken, int appId, String environmentId)
	{
		return getFontFamilies(deviceToken, appId, environmentId);
	}

	@Override
	public void applySettings(String deviceToken, int appId, String environmentId, String appName)
	{
		try
		{

			final AppDetailInfo appInfo = loadAppConfig(deviceToken, appId, environmentId);
			// A shortcut is installed only when the loaded config asks for one; a load failure is
			// logged and installs nothing.
			if (appInfo != null && appInfo.isShortcut())
			{
				installShortcut(deviceToken, appId, environmentId, appName);
			}

		}
		catch (final DatabaseException dbException)
		{
			Logger.error("[AppConfigHandlerV1][applySettings] Exception while accessing app settings : " + appId,
					dbException);
		}

	}

	@Override
	public boolean hasFontDetails(String deviceToken, int appId, String environmentId)
	{
		List<FontDetails> fontDetailsList = getFontFamilies(deviceToken, appId, environmentId);
		// True only when at least one font family was loaded; getFontFamilies already returns an
		// empty list on failure.
		return fontDetailsList != null && !fontDetailsList.isEmpty() ? true : false;
	}

	@Override
	public boolean isTwoWaySync(String deviceToken, int appId, String environmentId)
	{
		// Defaults to false, so a config that cannot be loaded is treated as one-way sync.
		boolean isTwoWaySync = false;
		try
		{
			final AppDetailInfo appDetailInfo = loadAppConfig(deviceToken, appId, environmentId);
			if (appDetailInfo != null)
			{
				isTwoWaySync = appDetailInfo.getSyncSettings().isTwoWaySync();
			}

		}
		catch (final DatabaseException dbException)
		{
			Logger.error("[AppConfigHandlerV1][isTwoWaySync] Exception while app config info", dbException);
		}

		return isTwoWaySync;
	}

	@Override
	public String getLaunchUrl(String deviceToken, int appId, String environmentId)
	{
		// The package is unzipped into the app's environment folder (AppZipHandler); its start page is index.html.
		return "file://" + storageHelper.getAppEnvironmentDirectory(deviceToken, appId, environmentId) + "index.html";
	}

	@Override
	public void pullAssets(String deviceToken, int appId, String environmentId)
	{

		try
		{
			// Called only for its side effect of warming the cache; the loaded config is discarded
			// here.
			loadAppConfig(deviceToken, appId, environmentId);
		}
		catch (final DatabaseException dbException)
		{
			Logger.error("[AppConfigHandlerV1][pullAssets] Exception while accessing pulling assets : " + appId, dbException);
		}

	}

	@Override
	public String getAppVersion(String deviceToken, int appId, String environmentId)
	{
		// Empty string when loading fails or no config file exists.
		String appVersion = "";
		try
		{
			final AppDetailInfo appDetailInfo = loadAppConfig(deviceToken, appId, environmentId);
			if (appDetailInfo != null)
			{
				appVersion = appDetailInfo.getVersion();
			}
		}
		catch (final DatabaseException dbException)
		{
			Logger.error("[AppConfigHandlerV1][getTheme] Exception while accessing app version : " + appId, dbException);
		}

		return appVersion;
	}

	@Override
	public AppDetailInfo getAppDetailInfo(String deviceToken, int appId, String environmentId)
	{
		AppDetailInfo appDetailInfo = null;
		try
		{
			// Exposes the cached, shared AppDetailInfo instance itself. Changes made by a caller
			// are visible to every later lookup until clearAppCache removes it.
			appDetailInfo = loadAppConfig(deviceToken, appId, environmentId);
		}
		catch (final DatabaseException dbException)
		{
			Logger.error("[AppConfigHandlerV1][getAppDetailInfo]", dbException);
		}

		return appDetailInfo;
	}

	@Override
	public void applyAppTheme(String deviceToken, int appId, String environmentId, AppRenderListener appRenderListener)
	{
		// The listener is called only when a theme was loaded; otherwise the current look is left
		// unchanged.
		final AppTheme appTheme = getAppTheme(deviceToken, appId, environmentId);
		if (appTheme != null)
		{
			appRenderListener.applyTheme(appTheme.getThemeName(), appTheme.getPrimaryColor());
		}

	}

	@Override
	public boolean isSyncDataOnUpdate(String deviceToken, int appId, String environmentId)
	{
		// Defaults to true, so when the config cannot be loaded, data is still synced on update.
		boolean syncDataOnUpdate = true;

		try
		{
			final AppDetailInfo appInfo = loadAppConfig(deviceToken, appId, environmentId);
			if (appInfo != null)
			{
				syncDataOnUpdate = appInfo.getSyncSettings().isSyncDataOnUpdate();
			}

		}
		catch (final DatabaseException dbException)
		{
			Logger.error("[AppConfigHandlerV1][syncDataOnUpdate] Exception while app config info", dbException);
		}

		return syncDataOnUpdate;
	}

	@Override
	public void loadAppAssets(String deviceToken, int appId, String environmentId, AppRenderListener appRenderListener)
	{
		try
		{
			final AppDetailInfo appInfo = loadAppConfig(deviceToken, appId, environmentId);
			if (appInfo != null)
			{
				// A config without a theme still reaches the listener, with its asset folder and a
				// null asset list.
				List<AppAsset> appAssetsInfo = appInfo.getTheme() != null ? appInfo.getTheme().getAppAssets() : null;
				appRenderListener.loadAppAssets(appInfo.getAssetFolder(), appAssetsInfo);
			}
		}
		catch (final DatabaseException dbException)
		{
			Logger.error("[AppConfigHandlerV1][loadAppAssets] Exception while accessing app configuration:" + appId,
					dbException);
		}

	}

	@Override
	public boolean isShortcut(String deviceToken, int appId, String environmentId)
	{
		AppDetailInfo appDetailInfo = null;
		try
		{
			appDetailInfo = loadAppConfig(deviceToken, appId, environmentId);
		}
		catch (final DatabaseException dbException)
		{
			Logger.error("[AppConfigHandlerV1][isShortcut] exception while loading app details", dbException);
		}
		// A load failure or missing config counts as no shortcut.
		return appDetailInfo != null ? appDetailInfo.isShortcut() : false;
	}

	@Override
	public void loadSplashAssets(String deviceToken, int appId, String environmentId,
			final AppRenderListener appRenderListener)
	{

		SplashAssets splashAssets = getSplashAssets(deviceToken, appId, environmentId);

		if (splashAssets != null)
		{

			// Screen size is read once and shared by the icon and splash-screen lookups, so both
			// resolve for the same orientation.
			final int height = uiHelper.getScreenHeight();
			final int width = uiHelper.getScreenWidth();
			String splashIconPath = "";
			// Only the first splash icon is used, and its folder and file name are not checked for
			// emptiness, unlike in updateSplashView.
			if (splashAssets.getSplashIcons() != null && !splashAssets.getSplashIcons().isEmpty())
			{
				final SplashIcon splashIcon = splashAssets.getSplashIcons().get(0);
				final String splashIconAssetsPath =
						storageHelper.getAppFilePath(deviceToken, appId, environmentId, splashIcon.getFileName(),
								splashIcon.getFolder());
				splashIconPath = storageHelper.getOrientedFilePath(height, width, splashIconAssetsPath);
			}

			updateSplashView(deviceToken, appId, environmentId, appRenderListener, splashAssets, height, width,
					splashIconPath);

		}
	}

	@Override
	public String getFontPath(String deviceToken, int appId, String environmentId)
	{
		// Stays empty when no app font is configured, so callers can test for an empty string.
		String fontPath = "";

		AppFont appFont = getAppFont(deviceToken, appId, environmentId);
		if (appFont != null)
		{

			// The folder comes before the file name here, the reverse of the getAppFilePath calls
			// used for splash assets.
			fontPath = storageHelper.getFileUri(deviceToken, appId, environmentId, appFont.getFolder(), appFont.getFileName());
		}
		return fontPath;

	}

	@Override
	public AppDetailInfo loadAppConfig(String deviceToken, int appId, String environmentId) throws DatabaseException
	{
		final Map<String, AppDetailInfo> deviceApps = getDeviceAppMap(deviceToken);
		// A missing device map and a missing app entry both count as a cache miss.
		AppDetailInfo appInfo = deviceApps == null ? null : deviceApps.get(appId + "_" + environmentId);
		if (appInfo == null)
		{
			final String appConfigPath = storageHelper.getAppConfigPath(deviceToken, appId, environmentId);

			// On a miss, the config path is resolved and the JSON is parsed straight into an
			// AppDetailInfo.
			appInfo = gsonHelper.fromFile(appConfigPath, AppDetailInfo.class);
			if (appInfo != null)
			{
				// Configs without their own environment id inherit the requested one. This keeps
				// getAppConfigInfo and other readers from seeing a null id for entries that came
				// from this path.
				if (appInfo.getEnvironmentId() == null)
				{
					appInfo.setEnvironmentId(environmentId);

				}
				// The device map is read again instead of reusing the first lookup. That way, a
				// map another thread created since then is used instead of being replaced.
				Map<String, AppDetailInfo> deviceAppsInfo = getDeviceAppMap(deviceToken);

				if (deviceAppsInfo == null)
				{
					deviceAppsInfo = new ConcurrentHashMap<String, AppDetailInfo>();
					putDeviceAppMap(deviceToken, deviceAppsInfo);
				}
				// Only non-null results are cached, so a missing or unreadable config file is
				// retried on every call.
				deviceAppsInfo.put(appId + "_" + environmentId, appInfo);
			}
		}
		return appInfo;

	}

	@Override
	public void applyThemeToIntents(String deviceToken, int appId, String environmentId,
			AppRenderListener appRenderListener, Intent appIntent)
	{
		// Same theme source as applyAppTheme, but the theme name and color are handed to the
		// listener together with the intent to be launched.
		final AppTheme appTheme = getAppTheme(deviceToken, appId, environmentId);
		if (appTheme != null)
		{
			appRenderListener.applyThemeToIntents(appTheme.getThemeName(), appTheme.getPrimaryColor(), appIntent);
		}

	}

	@Override
	public String getGoogleMapApiKey(String deviceToken, int appId, String environmentId)
	{
		String apiKey = null;
		try
		{

			AppDetailInfo appDetail = loadAppConfig(deviceToken, appId, environmentId);
			if (appDetail != null && appDetail.getGoogleMapDetail() != null)
			{
				GoogleMapDetail mapDetail = appDetail.getGoogleMapDetail();

				// A scope of "App" (any case) means the key ships in the app config itself. Any
				// other scope is looked up in global settings by scope and device token.
				if (!"App".equalsIgnoreCase(mapDetail.getScope()))
				{
					// Device scope app and the api key is stored in global
					// settings
					mapDetail = globalSettingsManager.getGoogleMapDetail(mapDetail.getScope(), deviceToken);
				}
				// The global settings lookup may yield nothing, in which case the key stays null.
				if (mapDetail != null && mapDetail.getKeyInfo() != null)
				{
					apiKey = decodeMapApiKey(mapDetail);
				}

			}
		}
		catch (DatabaseException dbException)
		{
			Logger.error("[AppConfigHandlerV1][getGoogleMapApiKey] Exception while reading google map api key: " + appId,
					dbException);
		}
		return apiKey;
	}

	@Override
	public List<String> getAppFiles(String deviceToken, int appId, String environmentId)
	{

		// Starts empty, so callers receive an empty list rather than null when loading fails or no
		// files are listed.
		List<String> appfiles = new ArrayList<String>();
		try
		{
			final AppDetailInfo appDetailInfo = loadAppConfig(deviceToken, appId, environmentId);

			if (appDetailInfo != null && appDetailInfo.getAppFiles() != null)
			{
				appfiles = appDetailInfo.getAppFiles();
			}
		}
		catch (final DatabaseException dbException)
		{
			Logger.error("[AppConfigHandlerV1][getTheme] Exception while accessing app version : " + appId, dbException);
		}

		return appfiles;
	}

	@Override
	public void updateStatusBarTheme(String deviceToken, int appId, String environmentId, AppRenderListener splashListener)
	{
		// Only the theme's primary color is forwarded; the theme name is not used for the status
		// bar.
		final AppTheme appTheme = getAppTheme(deviceToken, appId, environmentId);
		if (appTheme != null)
		{
			splashListener.updateStatusBarTheme(appTheme.getPrimaryColor());
		}

	}

}
