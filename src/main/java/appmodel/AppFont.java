package appmodel;

/** The font file a web app package brings. */
public class AppFont {

    private String folder;
    private String fileName;

    public String getFolder() {
        return folder;
    }

    public String getFileName() {
        return fileName;
    }

}
