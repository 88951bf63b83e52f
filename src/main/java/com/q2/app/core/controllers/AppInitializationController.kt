package com.q2.app.core.controllers

import android.content.Context

import com.q2.app.core.modules.DefaultThemeProviderImpl

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import com.q2.app.core.ui.theme.ThemeProvider
import com.q2.app.core.ui.theme.ThemeRepository

import timber.log.Timber

class AppInitializationController(private val appTheme: ThemeRepository,
                                  private val themeProvider: ThemeProvider = DefaultThemeProviderImpl(),
                                  private val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default)
{
  companion object {
    /**
     * Shared by every instance of this class, so one completed run marks initialization finished
     * for all of them.
     */
    @Volatile
    private var isInitializationFinished = false
  }
  /**
   * Runs the component initialization on the default dispatcher and marks initialization
   * as finished once all initialization jobs have completed.
   */
  suspend fun initializeComponents(context: Context) {
    withContext(defaultDispatcher) {
      Timber.tag("AppInitController").d("Initializing app components")
      // Add new launch calls inside this joinAll so the flag below waits for them too. If any job
      // fails, this scope fails and the flag stays false.
      joinAll(
          // Add initialization launch calls in this list like below
          launch { appTheme.loadTheme(context, themeProvider) }
                                                  )
      Timber.tag("AppInitController").d("Init complete")
      isInitializationFinished = true
    }
  }

  fun isInitializationFinished(): Boolean {
    return isInitializationFinished
  }
}
