package appmodel;

/** The icon shown on a web app's splash screen. */
public class SplashIcon {

    private String folder;
    private String fileName;

    public String getFolder() {
        return folder;
    }

    public String getFileName() {
        return fileName;
    }

}
