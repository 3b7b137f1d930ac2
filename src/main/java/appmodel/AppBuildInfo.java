package appmodel;

/** The build a web app package was made from. */
public class AppBuildInfo {

    private String buildVersion;
    private String buildId;
    private String buildDate;

    public String getBuildVersion() {
        return buildVersion;
    }

    public String getBuildId() {
        return buildId;
    }

    public String getBuildDate() {
        return buildDate;
    }

}
