package appmodel;

/** The Google Maps key a web app uses, and whose it is ("App", or the tenant's). */
public class GoogleMapDetail {

    private String scope;
    private MapKeyInfo keyInfo;

    public String getScope() {
        return scope;
    }

    public MapKeyInfo getKeyInfo() {
        return keyInfo;
    }

}
