package com.q2.app.core.ui.theme

import android.content.Context

import org.json.JSONObject

/**
 * Keeps the theme that the app loads at start, for the screens that colour themselves from it.
 */
class ThemeRepository {
    companion object {
        @JvmStatic
        @Volatile
        var currentTheme: JSONObject? = null

        @JvmStatic
        @Volatile
        var filemap: JSONObject = JSONObject()
    }

    suspend fun loadTheme(context: Context, themeProvider: ThemeProvider) {
        filemap = themeProvider.getFilemap(context)
        currentTheme = themeProvider.getDefaultTheme(context)
    }
}
