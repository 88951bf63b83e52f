package com.q2.app.ws.models

/** The body of ssoLogin: the vendor whose SSO content is asked for. */
class AuthenticateExternalUserRequestEntity(val vendorId: Int = 0)
