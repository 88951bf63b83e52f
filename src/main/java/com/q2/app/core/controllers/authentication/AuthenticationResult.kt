package com.q2.app.core.controllers.authentication

/**
 * The outcome of a sign-in that AuthenticationController receives: a Q2 token, a failure, or an
 * ID token with its Q2 token.
 */
sealed class AuthenticationResult {
    class Q2Token(val q2Token: String) : AuthenticationResult()

    object Failure : AuthenticationResult()

    class IDToken(val idToken: String, val q2Token: String) : AuthenticationResult()
}
