/*
 * Gson wrapper that nests a ServerConnectionDetails under the ConnectDetails key; ApiResponse
 * carries it as its Data payload.
 */
package agent.enrollment;

import com.google.gson.annotations.SerializedName;

public class ConnectResponse {

    @SerializedName("ConnectDetails")
    private ServerConnectionDetails connectDetails;

    public ServerConnectionDetails getConnectDetails() {
        return connectDetails;
    }

    public void setConnectDetails(ServerConnectionDetails serverConnectionDetails) {
        this.connectDetails = serverConnectionDetails;
    }
}
