package com.q2.app.ws.models

/** The body of mobilews/logonUser when the q2token header carries the credentials. */
class EmptyLoginUserEntity
