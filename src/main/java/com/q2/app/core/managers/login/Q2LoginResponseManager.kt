package com.q2.app.core.managers.login

import android.content.Context
import android.webkit.CookieManager

import com.q2.app.core.events.login.LoginEvent
import com.q2.app.core.managers.login.response.LoginResponseBehavior
import com.q2.app.core.online.LoginStateController
import com.q2.app.core.utils.login.UserCredentialsHolder

import java.io.IOException

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Handles the answer of mobilews/logonUser through the behavior of the kind of login. The session
 * cookies of a successful login are also given to the web view's cookie store for baseUrl.
 */
class Q2LoginResponseManager(
    context: Context,
    private val behavior: LoginResponseBehavior,
    private val baseUrl: String
) : Callback<ResponseBody?> {
    override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
        val json = try {
            JSONObject((response.body() ?: response.errorBody())?.string().orEmpty())
        } catch (e: JSONException) {
            return onFailure(call, IOException("logonUser answered HTTP ${response.code()} without JSON", e))
        }
        val resultCode = json.optInt("resultCode", -1)
        if (!response.isSuccessful || resultCode != 0) {
            behavior.reauthenticateCredentialsAfterPasswordChange(json.optString("errorMessage", "HTTP ${response.code()}"))
            return
        }
        val userName = json.getString("userName")
        val cookies = response.headers().values("Set-Cookie")
        val cookieManager = CookieManager.getInstance()
        cookies.forEach { cookieManager.setCookie(baseUrl, it) }
        UserCredentialsHolder.getInstance().username = userName
        behavior.setLastUserName(userName)
        behavior.setLastLoginMethodUsed()
        behavior.onLoginSuccess(json, resultCode, json.optInt("resultSubCode"), json.getString("q2token"), cookies.joinToString("; "), userName)
    }

    override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
        behavior.onFailure(call, t)
        LoginStateController.getInstance().onLoginEvent(LoginEvent(LoginEvent.LoginAction.FAILED))
    }
}
