/*
 * Installation step that asks the app's contract to load splash assets and passes itself as the
 * SplashCallback. In the callback, each icon is resized to half the screen and each background to
 * the full screen, and a portrait and a landscape copy are saved for each. execute stores the app,
 * device and environment ids in fields that the callback reads, so the callback must follow
 * execute for the same app. Rollback changes nothing.
 */
package net.quaritor.snap.module.appmanager.madpcommandhandlers.installationsteps;

import appmodel.SplashAsset;
import appmodel.SplashIcon;

import android.graphics.Bitmap;

import com.google.inject.Inject;

import java.io.File;
import java.io.IOException;
import java.util.List;

import contract.ContractManager;
import net.quaritor.snap.model.AppCommand;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.StorageHelper;
import net.quaritor.snap.utils.UiHelper;
import exceptions.DatabaseException;

/**
 * This task processes the splash assets of an app.
 */
public class SplashProcessor implements InstallationStep, SplashCallback {

  private static final String LOG_TAG = "SplashProcessor";
  /**
   * Divisor for icon targets: a 1080×1920 screen gives 540×960 for portrait and 960×540 for
   * landscape.
   */
  private static final int HALF_SCALE = 2;
  private final UiHelper uiHelper;
  private final ContractManager contractManager;
  /**
   * These three fields are written by execute and read by processSplashAssets, so one instance
   * serves one app at a time.
   */
  private int appId;
  private String environmentId;
  private String deviceId;
  private final StorageHelper storageHelper;

  @Inject
  SplashProcessor(StorageHelper storageHelper, UiHelper uiHelper, ContractManager contractManager) {
    this.storageHelper = storageHelper;
    this.uiHelper = uiHelper;
    this.contractManager = contractManager;
  }

  /**
   * Saves portrait and landscape versions of the splash background sized for the screen.
   */
  private void processSplashBackground(String deviceId, int appId, String environmentId,
                                       SplashAsset splashAsset) throws IOException {
    int reqHeight = uiHelper.getScreenHeight();
    int reqWidth = uiHelper.getScreenWidth();

    // A background without a folder or file name is skipped and produces no files.
    if (splashAsset.getFolder() == null || splashAsset.getFolder().isEmpty()
        || splashAsset.getFileName() == null || splashAsset.getFileName().isEmpty()) return;
    String splashBgPath =
        storageHelper.getAppFilePath(deviceId, appId, environmentId, splashAsset.getFileName(),
            splashAsset.getFolder());

    Bitmap portSplashBg = uiHelper.decodeSampledBitmap(splashBgPath, reqWidth, reqHeight);

    // getOrientedFilePath gets height before width here and width before height for landscape.
    // That order is what keeps the two output paths apart.
    String orientedPortPath = storageHelper.getOrientedFilePath(reqHeight, reqWidth, splashBgPath);

    // A save needs both a decoded bitmap and a target path. The bitmap is then recycled to free
    // its pixel memory before the landscape decode.
    if (portSplashBg != null && orientedPortPath != null) {
      uiHelper.saveBitmapToFile(orientedPortPath, portSplashBg);
    }

    if (portSplashBg != null) {
      portSplashBg.recycle();
    }

    // Swapping the requested width and height gives the landscape target, for example 1920×1080 on
    // a 1080×1920 screen.
    Bitmap landSplashBg = uiHelper.decodeSampledBitmap(splashBgPath, reqHeight, reqWidth);

    String orientedLandPath = storageHelper.getOrientedFilePath(reqWidth, reqHeight, splashBgPath);

    if (landSplashBg != null && orientedLandPath != null) {
      uiHelper.saveBitmapToFile(orientedLandPath, landSplashBg);
    }

    if (landSplashBg != null) {
      landSplashBg.recycle();
    }
  }

  private void processSplashIcon(String deviceId, int appId, String environmentId,
                                 SplashIcon splashIcon) throws IOException {
    int screenHeight = uiHelper.getScreenHeight();
    int screenWidth = uiHelper.getScreenWidth();

    int halfScreenHeight = screenHeight / HALF_SCALE;
    int halfScreenWidth = screenWidth / HALF_SCALE;

    String splashPath = storageHelper.getAppFilePath(deviceId, appId, environmentId,
        splashIcon.getFileName(), splashIcon.getFolder());

    File localFile = new File(splashPath);

    // A missing icon file is skipped silently, and nothing is saved for it.
    if (localFile.exists()) {
      Bitmap portRatio =
          uiHelper.decodeSampledBitmap(splashPath, halfScreenWidth, halfScreenHeight);

      String orientedPortPath = storageHelper.getOrientedFilePath(halfScreenHeight,
          halfScreenWidth, splashPath);

      // The bitmap is recycled right after saving so that only one decoded icon is held in memory
      // at a time.
      if (portRatio != null) {
        uiHelper.saveBitmapToFile(orientedPortPath, portRatio);
        portRatio.recycle();
      }

      Bitmap landRatio = uiHelper.decodeSampledBitmap(splashPath, halfScreenHeight,
          halfScreenWidth);

      String orientedLandPath = storageHelper.getOrientedFilePath(halfScreenWidth,
          halfScreenHeight, splashPath);

      if (landRatio != null) {
        uiHelper.saveBitmapToFile(orientedLandPath, landRatio);
        landRatio.recycle();
      }
    }
  }

  @Override
  public void execute(AppCommand appCommand) throws DatabaseException {
    appId = appCommand.getAppInfo().getAppId();
    deviceId = appCommand.getDeviceId();
    environmentId = appCommand.getAppInfo().getEnvironmentId();
    // The contract loads the splash data and calls processSplashAssets on this instance with the
    // icons and artworks it found.
    contractManager.getContract(deviceId, appId, environmentId)
        .loadSplash(deviceId, appId, environmentId, this);
  }

  @Override
  public void processSplashAssets(List<SplashIcon> splashIcons,
                                  List<SplashAsset> splashArtworks) {
    // Icons are processed before backgrounds. The first IOException is logged and not rethrown, so
    // the assets after it are skipped. Iterating a null list would throw NullPointerException.
    try {
      for (SplashIcon splashIcon : splashIcons) {
        processSplashIcon(deviceId, appId, environmentId, splashIcon);
      }
      for (SplashAsset splashAsset : splashArtworks) {
        processSplashBackground(deviceId, appId, environmentId, splashAsset);
      }
    } catch (IOException e) {
      Logger.logException("[SplashProcessor][doSplashProcess] IOException while processing splash assets", e);
    }
  }

  @Override
  public String getName() {
    return LOG_TAG;
  }

  @Override
  public void rollback(AppCommand appCommand) throws DatabaseException {
    // Only logs; this step writes nothing back and deletes nothing itself.
    Logger.logDebug("[SplashProcessor][rollback] Splash chnages will get rolled back with extraction changes.");
  }
}
