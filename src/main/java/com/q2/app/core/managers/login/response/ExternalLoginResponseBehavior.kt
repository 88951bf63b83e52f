/*
 * Handles the outcomes of an external-auth login request. A transport failure only records a
 * failed analytics event. A success notifies SDK modules, records a successful event with the user
 * id and device model, and posts a sticky SUCCESS LoginEvent. A reauthentication request after a
 * password change leaves a Bugsnag breadcrumb and posts a non-sticky FAILED LoginEvent. The held
 * Context is reused by the two setters, which keep the last login method in default shared
 * preferences and the last username in SecureStorage.
 */
package com.q2.app.core.managers.login.response

import android.content.Context
import android.os.Build
import android.preference.PreferenceManager

import com.q2.app.core.analytics.EventBuilder

import com.bugsnag.android.BreadcrumbType
import com.bugsnag.android.Bugsnag
import com.q2.app.core.events.ObserverBus
import com.q2.app.core.events.login.LoginEvent
import com.q2.app.core.utils.SecureStorage
import com.q2.app.core.utils.StorageKeys
import com.q2.app.core.utils.login.LoginHelper
import com.q2.app.q2_modules.SdkModuleStore

import java.util.HashMap

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call

class ExternalLoginResponseBehavior(private val mContext: Context) : LoginResponse(), LoginResponseBehavior {
    companion object {
        private const val TAG = "ExternalLoginResponse"
    }

    override fun onFailure(call: Call<ResponseBody?>, throwable: Throwable) {
        // The message can be null when the throwable carries none, and it is recorded as is; the
        // event is tagged with method "standard".
        val errorMessage = throwable.message
        EventBuilder()
            .success(false)
            .method("standard")
            .errorMessage(errorMessage)
            .record()
    }

    override fun onLoginSuccess(
        jsonBody: JSONObject,
        resultCode: Int,
        resultSubCode: Int,
        q2Token: String,
        cookies: String,
        userName: String
    ) {
        val userID = getUserID(jsonBody)
        val device = HashMap<String, Any?>()
        device["method"] = "externalAuth"
        // The map already holds method "externalAuth" when putAppSettings receives it.
        putAppSettings(device, mContext)
        SdkModuleStore.lifeCycleModuleOnUserAuthSuccess()
        EventBuilder().method("externalAuth")
            .success(true)
            .userId(userID.toString())
            .put("deviceModel", Build.MODEL)
            .record()
        // Posted as sticky, while the FAILED event in reauthenticateCredentialsAfterPasswordChange
        // uses a plain postToDefault.
        ObserverBus.getInstance().postStickyToDefault(
            LoginEvent(
                LoginEvent.LoginAction.SUCCESS,
                jsonBody,
                resultCode,
                resultSubCode,
                q2Token,
                cookies,
                userName
            )
        )
    }

    override fun reauthenticateCredentialsAfterPasswordChange(errorMessage: String) {
        // Anonymous HashMap subclass whose init block fills the breadcrumb metadata with the
        // single errorMessage entry.
        val metadata = object : HashMap<String, Any?>() {
            init {
                put("errorMessage", errorMessage)
            }
        }
        Bugsnag.leaveBreadcrumb(
            "External reauthenticateCredentialsAfterPasswordChange",
            metadata, BreadcrumbType.STATE
        )
        ObserverBus.getInstance().postToDefault(LoginEvent(LoginEvent.LoginAction.FAILED))
    }

    override fun setLastLoginMethodUsed() {
        // Stores the LOGIN_EXTERNAL option's toString under LOGIN_LAST_USED; apply commits
        // asynchronously, so the call returns before the write reaches disk.
        val prefs = PreferenceManager.getDefaultSharedPreferences(mContext)
        prefs.edit()
            .putString(StorageKeys.LOGIN_LAST_USED, LoginHelper.LOGINOPTIONS.LOGIN_EXTERNAL.toString()).apply()
    }

    override fun setLastUserName(username: String) {
        // The username goes to SecureStorage under LAST_USERNAME rather than to the plain
        // preferences used for the login method.
        val secureStorage = SecureStorage(mContext)
        secureStorage.save(StorageKeys.LAST_USERNAME, username)
    }
}
