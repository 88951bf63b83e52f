package com.q2.app.ws.models.preLogonUser

/** The answer of mobilews/preLogonUser: the user that the q2token header belongs to. */
class PreLogonUserResponse(val resultCode: Int = -1, val userName: String? = null)
