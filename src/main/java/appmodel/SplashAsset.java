package appmodel;

/** A splash-screen image of a web app, with the style sheet that places it. */
public class SplashAsset {

    private String folder;
    private String fileName;
    private String cssPath;

    public String getFolder() {
        return folder;
    }

    public String getFileName() {
        return fileName;
    }

    public String getCssPath() {
        return cssPath;
    }

}
