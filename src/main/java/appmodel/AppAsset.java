package appmodel;

/** A file of an installed web app that the app view loads (script, style, font ...). */
public class AppAsset {

    private String filePath;
    private String fileType;

    public String getFilePath() {
        return filePath;
    }

    public String getFileType() {
        return fileType;
    }

}
