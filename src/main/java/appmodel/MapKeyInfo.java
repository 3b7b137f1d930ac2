package appmodel;

/** A Google Maps API key as a package stores it: the key, and the IV when it is encrypted. */
public class MapKeyInfo {

    private String apiKey;
    private String initVector;

    public String getApiKey() {
        return apiKey;
    }

    public String getInitVector() {
        return initVector;
    }

}
