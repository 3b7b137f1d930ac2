package result

import app.form.FormUserValue
import com.google.gson.annotations.SerializedName

/**
 * The users handed back to the web app (as JSON): the whole selection when the screen closes, or
 * one user that was picked (selectionChange true) or unpicked.
 */
class UserListResult {
    @SerializedName("data")
    var data: List<FormUserValue> = emptyList()

    @SerializedName("widgetDataGenyId")
    var widgetDataGenyId: String? = null

    @SerializedName("selectionChange")
    var selectionChange: Boolean = false
}
