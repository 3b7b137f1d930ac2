package net.quaritor.snap.module.appmanager.madpcommandhandlers.installationsteps;

import appmodel.SplashAsset;
import appmodel.SplashIcon;

import java.util.List;

/**
 * Callback which receives the splash icons and backgrounds to process.
 */
public interface SplashCallback {
  /**
   * SplashProcessor iterates both lists directly, so they must not be null.
   */
  void processSplashAssets(List<SplashIcon> splashIcons, List<SplashAsset> splashArtworks);
}
