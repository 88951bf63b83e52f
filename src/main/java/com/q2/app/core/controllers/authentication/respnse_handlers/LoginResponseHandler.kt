package com.q2.app.core.controllers.authentication.respnse_handlers

import com.q2.app.core.controllers.authentication.AuthenticationResult

interface LoginResponseHandler {
    fun authenticate(loginResponse: AuthenticationResult)
}
