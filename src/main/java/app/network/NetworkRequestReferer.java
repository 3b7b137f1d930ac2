package app.network;

import java.net.HttpURLConnection;

import net.quaritor.snap.utils.NetworkCallback;

/**
 * A request that got 401, with the callback waiting for it and the connection it was sent on.
 * A token-refresh request points back at it through NetworkRequest.setReferer, so the first
 * request of the chain can be sent again, or told of the failure, once the token is settled.
 */
public class NetworkRequestReferer {

    private NetworkRequest request;
    private NetworkCallback callback;
    private HttpURLConnection connection;

    public NetworkRequest getRequest() {
        return request;
    }

    public NetworkRequest getNetworkRequest() {
        return request;
    }

    public void setRequest(NetworkRequest request) {
        this.request = request;
    }

    public NetworkCallback getCallback() {
        return callback;
    }

    public void setCallback(NetworkCallback callback) {
        this.callback = callback;
    }

    public HttpURLConnection getConnection() {
        return connection;
    }

    public void setConnection(HttpURLConnection connection) {
        this.connection = connection;
    }
}
