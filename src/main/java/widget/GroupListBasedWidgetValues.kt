/*
 * Wraps a mutable list of Group values, which Gson reads and writes under the JSON key "value".
 */
package widget

import app.form.Group
import com.google.gson.annotations.SerializedName

data class GroupListBasedWidgetValues(
    @SerializedName("value")
    var values: MutableList<Group> = mutableListOf()
)
