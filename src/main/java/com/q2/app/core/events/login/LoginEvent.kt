package com.q2.app.core.events.login

import org.json.JSONObject

/**
 * A step of a login, posted on the default bus.
 */
class LoginEvent @JvmOverloads constructor(
    val loginAction: LoginAction,
    val jsonBody: JSONObject? = null,
    val resultCode: Int = 0,
    val resultSubCode: Int = 0,
    val q2Token: String? = null,
    val cookies: String? = null,
    val userName: String? = null
) {
    enum class LoginAction {
        LOGGING_IN,
        SUCCESS,
        FAILED
    }

    var showLoading = true
}
