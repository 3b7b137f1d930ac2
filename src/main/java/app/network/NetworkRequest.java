package app.network;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * One call to a tenant's server, as NetworkHelper sends it: the URL (built from the tenant's
 * server URL in AppSharedPreferences), the device (tenant) whose token authorizes it, the verb,
 * the JSON body or the file to upload, extra headers, and how the answer is handled.
 */
public class NetworkRequest {

    private String url;
    private String deviceId;
    private String appId;
    private String body;
    private HttpMethod method = HttpMethod.GET;
    private AuthType authType = AuthType.Device;
    private RequestType requestType;
    private EnvironmentConfig environmentConfig;
    private final Map<String, String> headers = new HashMap<>();
    private String queryString = "";
    private String cookie = "";
    private File uploadFile;
    private int connectionTimeout = 60000;
    private int retryCount;
    private boolean showProgress = true;
    private boolean logResponseDetail;
    private boolean clearBlockedState;
    private NetworkRequestReferer referer;
    private String configId;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public void setMethod(HttpMethod method) {
        this.method = method;
    }

    public HttpMethod getHttpMethod() {
        return method;
    }

    public void setHttpMethod(HttpMethod method) {
        this.method = method;
    }

    public AuthType getAuthType() {
        return authType;
    }

    public AuthType getAuthorizationType() {
        return authType;
    }

    public void setAuthType(AuthType authType) {
        this.authType = authType;
    }

    /** A request that needs no authorization goes without a bearer token. */
    public void setRequireAuth(boolean requireAuth) {
        this.authType = requireAuth ? AuthType.Device : AuthType.None;
    }

    public void setAuthRequired(boolean authRequired) {
        setRequireAuth(authRequired);
    }

    public RequestType getRequestType() {
        return requestType;
    }

    public void setRequestType(RequestType requestType) {
        this.requestType = requestType;
    }

    public EnvironmentConfig getEnvironmentConfig() {
        return environmentConfig;
    }

    public void setEnvironmentConfig(EnvironmentConfig environmentConfig) {
        this.environmentConfig = environmentConfig;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    /** Already encoded, without the '?'; appended to the URL of a GET. */
    public String getQueryString() {
        return queryString;
    }

    public void setQueryString(String queryString) {
        this.queryString = queryString == null ? "" : queryString;
    }

    public void setQueryParams(String queryParams) {
        setQueryString(queryParams);
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie == null ? "" : cookie;
    }

    public File getUploadFile() {
        return uploadFile;
    }

    public void setUploadFile(File uploadFile) {
        this.uploadFile = uploadFile;
    }

    /** The file a POST without a body uploads. */
    public String getFilePath() {
        return uploadFile == null ? null : uploadFile.getPath();
    }

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    public void setTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public boolean isShowProgress() {
        return showProgress;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    public boolean shouldLogResponseDetail() {
        return logResponseDetail;
    }

    public void setLogResponseDetail(boolean logResponseDetail) {
        this.logResponseDetail = logResponseDetail;
    }

    /** A success clears the tenant's blocked and archived flags. */
    public boolean shouldClearBlockedState() {
        return clearBlockedState;
    }

    public void setClearBlockedState(boolean clearBlockedState) {
        this.clearBlockedState = clearBlockedState;
    }

    /** The 401'd request that this (token) request was made for, or null. */
    public NetworkRequestReferer getReferer() {
        return referer;
    }

    public void setReferer(NetworkRequestReferer referer) {
        this.referer = referer;
    }

    /** Whose flags (RemoteConfig) the answer updates: a device id, or null for the app-wide ones. */
    public String getConfigId() {
        return configId;
    }

    public void setConfigId(String configId) {
        this.configId = configId;
    }

    @Override
    public String toString() {
        return "NetworkRequest{url=" + url + ", deviceId=" + deviceId + ", method=" + method
                + ", authType=" + authType + ", requestType=" + requestType + ", queryString=" + queryString
                + ", body=" + body + "}";
    }
}
