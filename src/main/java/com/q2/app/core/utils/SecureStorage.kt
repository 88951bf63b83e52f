package com.q2.app.core.utils

import android.content.Context

/**
 * Values kept in the app's private preferences file PREFS_NAME, apart from the default preferences.
 */
class SecureStorage(context: Context) {
    companion object {
        const val PREFS_NAME = "secure_storage"
    }

    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun save(key: String, value: String?) {
        prefs.edit().putString(key, value).apply()
    }

    fun get(key: String): String? = prefs.getString(key, null)
}
