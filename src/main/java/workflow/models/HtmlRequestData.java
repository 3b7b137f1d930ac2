/*
 * Holds one HTML string that Gson maps to and from the JSON key "html"; it stays null until set.
 */
package workflow.models;

import com.google.gson.annotations.SerializedName;

public class HtmlRequestData {
    @SerializedName("html")
    private String html;

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }
}
