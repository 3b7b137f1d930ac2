/*
 * Gson model of a session result: a cookie name, session id and expiry string, a success flag and
 * an errors array.
 */
package net.quaritor.snap.model;

import com.google.gson.annotations.SerializedName;

public class SessionCookie {

    /**
     * Gson builds this class through its no-arg constructor, so the field initializers run and
     * absent string keys keep their initial values instead of becoming null.
     */
    @SerializedName("CookieName")
    private String cookieName = "";
    @SerializedName("Errors")
    private String[] errors;
    @SerializedName("Expires")
    private String expires = "";
    /**
     * Starts true, so a body without IsSuccessful counts as successful; errors, unlike the
     * strings, starts null.
     */
    @SerializedName("IsSuccessful")
    private boolean successful = true;
    @SerializedName("SessionId")
    private String sessionId = "";

    public String getCookieName() {
        return this.cookieName;
    }

    public String[] getErrors() {
        return this.errors;
    }

    public String getExpires() {
        return this.expires;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public boolean isSuccessful() {
        return this.successful;
    }

    public void setCookieName(String cookieName) {
        this.cookieName = cookieName;
    }

    public void setErrors(String[] errors) {
        this.errors = errors;
    }

    public void setExpires(String expires) {
        this.expires = expires;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSuccessful(boolean successful) {
        this.successful = successful;
    }
}
