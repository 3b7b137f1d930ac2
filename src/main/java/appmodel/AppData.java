package appmodel;

/** A named data set a web app ships in its package (for example its list views). */
public class AppData {

    private String id;
    private String name;
    private String version;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

}
