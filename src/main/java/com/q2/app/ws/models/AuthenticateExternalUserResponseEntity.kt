package com.q2.app.ws.models

/**
 * The answer of ssoLogin: data.data is the vendor's SSO content, itself a JSON string.
 */
class AuthenticateExternalUserResponseEntity(val data: Data? = null) {
    class Data(val data: String? = null)
}
