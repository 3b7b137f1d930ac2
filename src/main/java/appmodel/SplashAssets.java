package appmodel;

import java.util.List;

/** The splash-screen images and icons of a web app. */
public class SplashAssets {

    private List<SplashAsset> splashScreens;
    private List<SplashIcon> splashIcons;

    public List<SplashAsset> getSplashScreens() {
        return splashScreens;
    }

    public List<SplashIcon> getSplashIcons() {
        return splashIcons;
    }

}
