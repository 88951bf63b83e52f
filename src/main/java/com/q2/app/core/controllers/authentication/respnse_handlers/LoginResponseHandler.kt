package com.q2.app.core.controllers.authentication.respnse_handlers

import l7.b_2

interface LoginResponseHandler {
    fun authenticate(loginResponse: b_2)
}
