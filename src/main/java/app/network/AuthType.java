package app.network;

/** Which bearer token a request carries: none, the tenant's device token or its user token. */
public enum AuthType {
    None,
    Device,
    User
}
