package com.q2.app.core.online

import com.q2.app.core.events.ObserverBus
import com.q2.app.core.events.login.LoginEvent

/**
 * Passes a change of the login state on to the screens, as a LoginEvent on the default bus.
 */
class LoginStateController private constructor() {
    companion object {
        private val instance = LoginStateController()

        @JvmStatic
        fun getInstance(): LoginStateController = instance
    }

    fun onLoginEvent(event: LoginEvent) {
        ObserverBus.getInstance().postToDefault(event)
    }
}
