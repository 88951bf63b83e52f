/*
 * Supplies the two theme JSON sources. The default theme is read from the bundled asset
 * conf/default-theme.json and parsed on the injected dispatcher, which is Dispatchers.Default
 * unless one is passed in. The filemap comes from default shared preferences on the caller's own
 * context and never throws.
 */
package com.q2.app.core.modules

import android.content.Context
import android.preference.PreferenceManager

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONObject

import com.q2.app.core.ui.theme.ThemeProvider

import timber.log.Timber

class DefaultThemeProviderImpl(
    private val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default
) : ThemeProvider {
    /**
     * No catch here, so an IOException from the asset or a JSONException from parsing propagates
     * out of withContext to the caller.
     */
    override suspend fun getDefaultTheme(context: Context): JSONObject = withContext(defaultDispatcher) {
        Timber.tag("ThemeDependencyProvider").d("Reading default theme")
        return@withContext JSONObject(
            context.assets.open(
                "conf/default-theme.json"
            ).bufferedReader().use { it.readText() }
        )
    }

    // Reads the filemap stored in SharedPreferences; falls back to an empty object
    // when it is missing or not valid JSON.
    override suspend fun getFilemap(context: Context): JSONObject {
        return try {
            val pref = PreferenceManager.getDefaultSharedPreferences(context)
            // An absent key yields "", which the JSONObject constructor rejects with
            // JSONException; the catch then returns an empty object.
            val filemapJson = pref.getString("Q2CONFIG_FILEMAP", "")
            filemapJson?.let { JSONObject(it) }
                ?: throw IllegalStateException("Filemap json string was null")
        } catch (e: Exception) {
            JSONObject()
        }
    }
}
