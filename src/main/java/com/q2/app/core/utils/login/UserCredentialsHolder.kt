package com.q2.app.core.utils.login

/**
 * The signed-in user's credentials for this run of the app.
 */
class UserCredentialsHolder private constructor() {
    companion object {
        private val instance = UserCredentialsHolder()

        @JvmStatic
        fun getInstance(): UserCredentialsHolder = instance
    }

    @Volatile
    var idToken: String? = null

    /** The user name the last successful login returned. */
    @Volatile
    var username: String? = null
}
