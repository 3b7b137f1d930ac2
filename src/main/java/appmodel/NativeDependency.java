package appmodel;

/** A native plugin a web app needs. */
public class NativeDependency {

    private String name;
    private String version;

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

}
