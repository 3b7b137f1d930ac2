package contract;

import android.content.Intent;

import java.util.List;

import appmodel.AppAsset;

/** The screen that shows a web app, told by the app's config how to look (AppConfigHandler). */
public interface AppRenderListener {

    void applyTheme(String primaryColor, String statusBarColor);

    void applyThemeToIntents(String primaryColor, String statusBarColor, Intent intent);

    void loadAppAssets(List<AppAsset> assets, List<AppAsset> themeAssets);

    void updateSplash(String backgroundPath, String iconPath, String backgroundColor);

    void updateStatusBarTheme(String newStatusBarColor);
}
