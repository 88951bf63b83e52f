/*
 * Supplies the default theme and file map JSON that ThemeRepository loads.
 */
package com.q2.app.core.ui.theme

import android.content.Context

import org.json.JSONObject

interface ThemeProvider {
    suspend fun getDefaultTheme(context: Context): JSONObject

    suspend fun getFilemap(context: Context): JSONObject
}
