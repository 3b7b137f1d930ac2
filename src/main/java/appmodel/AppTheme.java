package appmodel;

import java.util.List;

/** A web app's theme: its name, primary colour and theme files. */
public class AppTheme {

    private String themeName;
    private String primaryColor;
    private List<AppAsset> appAssets;

    public String getThemeName() {
        return themeName;
    }

    public String getPrimaryColor() {
        return primaryColor;
    }

    public List<AppAsset> getAppAssets() {
        return appAssets;
    }

}
