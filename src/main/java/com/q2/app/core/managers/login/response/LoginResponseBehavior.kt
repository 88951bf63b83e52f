package com.q2.app.core.managers.login.response

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call

/**
 * What a kind of login does with the answer of mobilews/logonUser (Q2LoginResponseManager calls it).
 */
interface LoginResponseBehavior {
    fun onFailure(call: Call<ResponseBody?>, throwable: Throwable)

    fun onLoginSuccess(jsonBody: JSONObject, resultCode: Int, resultSubCode: Int, q2Token: String, cookies: String, userName: String)

    /** The server refused the stored credentials. */
    fun reauthenticateCredentialsAfterPasswordChange(errorMessage: String)

    fun setLastLoginMethodUsed()

    fun setLastUserName(username: String)
}
