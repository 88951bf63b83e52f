/*
 * Routes a finished authentication result by its subtype. A Q2 token or an ID token goes to a
 * newly built response handler, which starts the logon request. A failure posts a FAILED login
 * event to the shared LoginStateController.
 */
package com.q2.app.core.controllers.authentication

import com.q2.app.core.controllers.authentication.respnse_handlers.IDTokenResponseHandler
import com.q2.app.core.controllers.authentication.respnse_handlers.Q2TokenResponseHandler
import com.q2.app.core.events.login.LoginEvent
import com.q2.app.core.online.LoginStateController
import com.q2.app.core.utils.SecureStorage


import timber.log.Timber

class AuthenticationController(private val secureStorage: SecureStorage)
{
  /**
   * Handlers are built fresh on every call, so they keep no state between logins.
   */
  fun onAuthenticationCompleted(loginResponse: AuthenticationResult)
  {
    Timber.d("Received login response: %s", loginResponse)
    // Any AuthenticationResult subtype not listed here is ignored with no action.
    when (loginResponse)
    {
      is AuthenticationResult.Q2Token -> Q2TokenResponseHandler().authenticate(loginResponse)
      is AuthenticationResult.Failure -> LoginStateController.getInstance().onLoginEvent(LoginEvent(LoginEvent.LoginAction.FAILED))
      is AuthenticationResult.IDToken -> IDTokenResponseHandler().authenticate(loginResponse)
    }
  }
}
