package appmodel;

/** Who made a web app. */
public class AppDeveloperInfo {

    private String name;
    private String email;

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

}
