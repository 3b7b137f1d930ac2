package settings

import android.content.Context
import android.content.SharedPreferences
import app.application.XTSApplication

/** The IPC service's settings, kept in the app's preferences. */
object Preferences {

    private val preferences: SharedPreferences
        get() = XTSApplication.getFeature().xtsApplication().context
            .getSharedPreferences("xts_settings", Context.MODE_PRIVATE)

    fun save(key: String, value: String) {
        preferences.edit().putString(key, value).apply()
    }

    fun get(key: String): String? = preferences.getString(key, null)
}
