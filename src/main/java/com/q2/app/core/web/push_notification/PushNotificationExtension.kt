package com.q2.app.core.web.push_notification

import android.webkit.WebView
import com.q2.module_interfaces.WebModuleExtension

/**
 * The push extensions of the web view and the keys of the JSON they post back.
 */
abstract class PushNotificationExtension(name: String, webView: WebView) : WebModuleExtension(name, webView) {
  companion object {
    const val CALLBACK_PARAM_STATUS = "status"
    const val CALLBACK_PARAM_MESSAGE = "message"
    const val CALLBACK_PARAM_NICKNAME = "nickname"
    const val CALLBACK_PARAM_FCM_TOKEN = "fcmToken"
    const val CALLBACK_PARAM_DEVICE_STRING_V1 = "deviceString"
  }
}
