package app.datasource.factory

import android.content.Context
import app.application.XTSApplication
import javax.inject.Inject

/** The last data of each event key, kept in the app's preferences. */
class DataStore @Inject constructor(private val app: XTSApplication) {

    private val preferences
        get() = app.context.getSharedPreferences("xts_event_data", Context.MODE_PRIVATE)

    fun put(key: String, json: String?) {
        preferences.edit().putString(key, json).apply()
    }

    fun get(key: String): String? = preferences.getString(key, null)
}
