/*
 * Wraps AppInitializationController for the main screen. initializeAppComponents starts
 * initialization in viewModelScope, so it is cancelled when the ViewModel is cleared.
 * isInitializationFinished reads the controller's own flag. The nested factory builds the
 * controller from the injected ThemeRepository.
 */
package com.q2.app.core.ui

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import com.q2.app.core.controllers.AppInitializationController

import kotlinx.coroutines.launch

import com.q2.app.core.ui.theme.ThemeRepository

class MainActivityViewModel(private val appInitializationController: AppInitializationController) : ViewModel() {
    fun initializeAppComponents(context: Context) {
        // launch returns at once; callers learn of completion only by polling
        // isInitializationFinished.
        viewModelScope.launch {
            appInitializationController.initializeComponents(context)
        }
    }

    fun isInitializationFinished(): Boolean {
        return appInitializationController.isInitializationFinished()
    }

    /**
     * Used to apply the dependency injected ThemeRepository to the AppInitializationController before
     * creating the MainActivityViewModel
     */
    class MainActivityViewModelFactory(private val themeRepository: ThemeRepository) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // modelClass is ignored, so this factory should only be asked for
            // MainActivityViewModel; any other class fails the unchecked cast where the result is
            // used.
            return MainActivityViewModel(AppInitializationController(themeRepository)) as T
        }
    }
}
