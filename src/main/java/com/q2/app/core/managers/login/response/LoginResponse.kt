/*
 * Shared helpers for login answers: reads userId from the body (0 when absent) and puts the app
 * version and OS release into a device map.
 */
package com.q2.app.core.managers.login.response

import android.content.Context
import android.os.Build

import org.json.JSONObject

/**
 * Reads the common parts of a logonUser answer.
 */
abstract class LoginResponse {
    fun getUserID(jsonBody: JSONObject): Long = jsonBody.optLong("userId")

    fun putAppSettings(device: MutableMap<String, Any?>, context: Context) {
        device["appVersion"] = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        device["osVersion"] = Build.VERSION.RELEASE
    }
}
