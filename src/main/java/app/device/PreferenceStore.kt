package app.device

import android.content.Context

/**
 * The bridge's string preferences (what Messenger reads and writes).
 */
object PreferenceStore {
    private const val FILE = "bridge_preferences"

    fun getString(context: Context, key: String): String =
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(key, "") ?: ""

    fun putString(context: Context, key: String, value: String) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString(key, value).apply()
    }
}
