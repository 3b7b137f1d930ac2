/*
 * Gson model of one page entry in WebApplicationContext's navigation stack, holding the form, form
 * page and screen ids, the screen role type, a form name and an app id, all as strings. formName
 * and appId are written through setters and still appear when Gson serializes the object, because
 * Gson reads private fields directly.
 */
package net.quaritor.snap.model.plugin.webapplicationcontext;

import com.google.gson.annotations.SerializedName;

public class PageContext {
    @SerializedName("formDataGenyId")
    private String formDataGenyId;

    @SerializedName("formPageDataGenyId")
    private String formPageDataGenyId;

    @SerializedName("screenRoleType")
    private String screenRoleType;

    @SerializedName("screenDataGenyId")
    private String screenDataGenyId;

    @SerializedName("formName")
    private String formName;

    /**
     * Held as a String here, while WebApplicationContext keeps its own appId as an int.
     */
    @SerializedName("appId")
    private String appId;

    public String getFormDataGenyId() {
        return formDataGenyId;
    }

    public String getFormPageDataGenyId() {
        return formPageDataGenyId;
    }

    public String getScreenRoleType() {
        return screenRoleType;
    }

    public String getScreenDataGenyId() {
        return screenDataGenyId;
    }

    public void setFormDataGenyId(final String formDataGenyIdValue) {
        this.formDataGenyId = formDataGenyIdValue;
    }

    public void setFormPageDataGenyId(final String formPageDataGenyIdValue) {
        this.formPageDataGenyId = formPageDataGenyIdValue;
    }

    public void setScreenRoleType(final String screenRoleTypeValue) {
        this.screenRoleType = screenRoleTypeValue;
    }

    public void setScreenDataGenyId(final String screenDataGenyIdValue) {
        this.screenDataGenyId = screenDataGenyIdValue;
    }

    public void setFormName(final String formName) {
        this.formName = formName;
    }

    public void setAppId(final String appId) {
        this.appId = appId;
    }
}
