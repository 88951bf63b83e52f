package com.q2.app.core.controllers.authentication

import com.q2.app.core.controllers.authentication.respnse_handlers.IDTokenResponseHandler
import com.q2.app.core.controllers.authentication.respnse_handlers.Q2TokenResponseHandler
import com.q2.app.core.events.login.LoginEvent
import com.q2.app.core.online.LoginStateController
import com.q2.app.core.utils.SecureStorage

import l7.b_2

import timber.log.Timber

class AuthenticationController(private val secureStorage: SecureStorage)
{
  fun onAuthenticationCompleted(loginResponse: b_2)
  {
    Timber.d("Received login response: %s", loginResponse)
    // Any b_2 subtype not listed here is ignored with no action.
    when (loginResponse)
    {
      is b_2.c_2 -> Q2TokenResponseHandler().authenticate(loginResponse)
      is b_2.a_2 -> LoginStateController.getInstance().onLoginEvent(LoginEvent(LoginEvent.LoginAction.FAILED))
      is b_2.b_3 -> IDTokenResponseHandler().authenticate(loginResponse)
    }
  }
}
