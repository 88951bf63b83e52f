package com.q2.app.core.controllers

import android.content.Context

import com.q2.app.core.modules.DefaultThemeProviderImpl

import kotlinx.coroutines.g0_2
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.x0_2

import t7.a_2
import t7.f_2

class AppInitializationController(private val appTheme: f_2,
                                  private val themeProvider: a_2 = DefaultThemeProviderImpl(),
                                  private val defaultDispatcher: g0_2 = x0_2.a())
{
  companion object {
    /**
     * Shared by every instance of this class, so one completed run marks initialization finished
     * for all of them.
     */
    private var isInitializationFinished = false
  }
  /**
   * Runs the component initialization on the default dispatcher and marks initialization
   * as finished once all initialization jobs have completed.
   */
  suspend fun initializeComponents(context: Context) {
    withContext(defaultDispatcher) {
      v9.a_2.a.i("AppInitController").a("Initializing app components")
      // Add new launch calls inside this joinAll so the flag below waits for them too. If any job
      // fails, this scope fails and the flag stays false.
      joinAll(
          // Add initialization launch calls in this list like below
          launch { appTheme.b(context, themeProvider) }
                                                  )
      v9.a_2.a.i("AppInitController").a("Init complete")
      isInitializationFinished = true
    }
  }

  fun isInitializationFinished(): Boolean {
    return isInitializationFinished
  }
}
