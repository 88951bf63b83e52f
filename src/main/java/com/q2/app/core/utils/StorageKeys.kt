/*
 * Preference key names; BIOMETRICS_USER goes through SecureStorage.
 */
package com.q2.app.core.utils

object StorageKeys {
    const val LOGIN_LAST_USED = "login_last_used"
    const val LAST_USERNAME = "last_username"
    const val BIOMETRICS_USER = "biometrics_user"
}
