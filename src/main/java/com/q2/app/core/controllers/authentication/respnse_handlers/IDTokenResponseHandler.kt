/*
 * Finishes a login from an ID-token result. It stores the ID token, sets the Q2 token on
 * ServiceBuilder, posts a LOGGING_IN event with loading hidden, then sends an empty logon-user
 * request asynchronously. Apart from storing the ID token, its steps match Q2TokenResponseHandler.
 */
package com.q2.app.core.controllers.authentication.respnse_handlers

import com.q2.app.core.controllers.authentication.AuthenticationResult
import com.q2.app.core.events.ObserverBus
import com.q2.app.core.events.login.LoginEvent
import com.q2.app.core.managers.login.Q2LoginResponseManager
import com.q2.app.core.managers.login.response.ExternalLoginResponseBehavior
import com.q2.app.core.online.LoginStateController
import com.q2.app.core.ui.MainActivity
import com.q2.app.core.utils.login.UserCredentialsHolder
import com.q2.app.ws.ServiceBuilder
import com.q2.app.ws.ServiceCallsV2
import com.q2.app.ws.models.EmptyLoginUserEntity


import timber.log.Timber

class IDTokenResponseHandler : LoginResponseHandler
{
  override fun authenticate(loginResponse: AuthenticationResult)
  {
    // Throws IllegalArgumentException for any other AuthenticationResult subtype.
    require(loginResponse is AuthenticationResult.IDToken)
    // Without the screen nobody can take the result: the login fails.
    val context = MainActivity.mInstance ?: return LoginStateController.getInstance().onLoginEvent(LoginEvent(LoginEvent.LoginAction.FAILED))
    // The ID token is stored in the UserCredentialsHolder singleton before the request is
    // enqueued, so it is already in place when the reply is handled.
    UserCredentialsHolder.getInstance().idToken = loginResponse.idToken
    Timber.d("Authenticating with OAuthTokenResponse")
    ServiceBuilder.setQ2Token(loginResponse.q2Token)
    val loadingEvent = LoginEvent(LoginEvent.LoginAction.LOGGING_IN)
    // Subscribers learn that login is in progress without being asked to show a loading indicator.
    loadingEvent.showLoading = false
    ObserverBus.getInstance().postToDefault(loadingEvent)
    // enqueue returns at once. The reply goes to Q2LoginResponseManager, which is built with the
    // screen, the external-login behaviour and the service base URL as text.
    ServiceBuilder.getMainService().create(ServiceCallsV2::class.java)
      .postEmptyLogonUser(EmptyLoginUserEntity())
      .enqueue(
          Q2LoginResponseManager(
              context,
              ExternalLoginResponseBehavior(context),
              ServiceBuilder.getMainService().baseUrl().toString()
                                ))
  }
}
