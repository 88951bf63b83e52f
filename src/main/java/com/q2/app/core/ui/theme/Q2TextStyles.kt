package com.q2.app.core.ui.theme

import androidx.compose.material3.Typography

/**
 * The text styles of the app's composables.
 */
object Q2TextStyles {
    private val typography = Typography()

    fun getTextStyles(): Typography = typography
}
