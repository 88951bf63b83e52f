package com.q2.app.core.web.push_notification.v1

import android.webkit.WebView
import com.bugsnag.android.BreadcrumbType
import com.bugsnag.android.Bugsnag
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonSyntaxException
import com.q2.app.core.models.PushExtensionItem
import com.q2.app.core.modules.MobModuleStore
import com.q2.app.core.modules.ModuleTypes
import com.q2.app.core.utils.login.UserCredentialsHolder
import com.q2.app.core.web.push_notification.PushNotificationExtension
import com.q2.module_interfaces.PushService
import logging.AppUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * Bridges push enrollment requests from the web layer to the PUSH module and posts status JSON
 * back to the id of the last message.
 */
open class PushNotificationExtensionV1(webView: WebView) : PushNotificationExtension("pushV1", webView), PushService.InitListener {
  private var enrollCallbackId = 0

  override fun onPushInit(status: Int, token: String?, nickName: String?, deviceString: String?, message: String?) {
    if (enrollCallbackId > 0) { //respond only if the web layer has registered a callback
      val json = createJSONResponse(status, message) //create response JSON
      postMessage(enrollCallbackId, json.toString()) //send the response back to the web layer
    }
  }

  override fun onMessage(messageId: Int, value: String) {
    val item: PushExtensionItem? = extractPushExtensionItem(value)
    var json: JSONObject? = null
    if (item?.data != null) {
      json = try { JSONObject(item.data!!) } catch (e: JSONException) { AppUtils.log.error(e, "Unparsable data in {$value}"); null }
    }
    // This is stored before the null check, so even an unparsable message becomes the reply target
    // for later onPushInit and unenroll results.
    enrollCallbackId = messageId
    if (item == null) {
      AppUtils.log.error("PushExtensionItem is null")
      return
    }
    //call the method specified by the action
    when (item.action) {
      "enroll" -> enroll(json)
      "unenroll" -> unenroll()
      "getEnrollment" -> getEnrollment()
    }
  }

  private fun addEnrollmentData(json: JsonObject, push: PushService) {
    json.addProperty(CALLBACK_PARAM_NICKNAME, push.deviceNickname)
    json.addProperty(CALLBACK_PARAM_FCM_TOKEN, push.fcmToken)
    json.addProperty(CALLBACK_PARAM_DEVICE_STRING_V1, push.pushDeviceID)
  }

  private fun createJSONResponse(status: Int, message: String?): JsonObject {
    val push = MobModuleStore.getInstance().getModuleByType(PushService::class.java, ModuleTypes.PUSH)
    val json = JsonObject()
    // Only on success are the nickname, FCM token and device string read from the module. A
    // failure carries just the status and message.
    if (status == 0) { //0 = success
      json.addProperty(CALLBACK_PARAM_STATUS, status)
      json.addProperty(CALLBACK_PARAM_MESSAGE, "")
      addEnrollmentData(json, push) //if success, add nickname/fcmToken/deviceString to json response
    } else { //if status isn't 0, push is failure
      json.addProperty(CALLBACK_PARAM_STATUS, status)
      json.addProperty(CALLBACK_PARAM_MESSAGE, message)
    }
    return json
  }

  private fun enroll(data: JSONObject?) {
    val pushModule = MobModuleStore.getInstance().getModuleByType(PushService::class.java, ModuleTypes.PUSH)
    val userCredentials = UserCredentialsHolder.getInstance()
    // getString throws when "nickname" is absent, and the nickname is then null, as it is when
    // data is null.
    val nickname = try {
      data?.getString("nickname")
    } catch (e: Exception) {
      null
    }
    pushModule.enroll(userCredentials.username, nickname, true, true, false, this)
  }

  private fun extractPushExtensionItem(pushExtensionItemString: String): PushExtensionItem? {
    val gson = Gson()
    return try {
      gson.fromJson(pushExtensionItemString, PushExtensionItem::class.java)
    } catch (e: Exception) { //fromJson can throw either a JsonSyntaxException or JSONException depending on the type of Data
      // Only parse errors become null, which onMessage logs and ignores. Any other exception is
      // rethrown to the caller.
      if (e is JsonSyntaxException || e is JSONException) {
        AppUtils.log.error(e, "Exception parsing String {$pushExtensionItemString} into PushExtensionItem")
        Bugsnag.leaveBreadcrumb(
          "Exception parsing string into PushExtensionItem",
          mapOf("message" to e.message, "string" to pushExtensionItemString),
          BreadcrumbType.ERROR
        )
        return null
      }
      throw e
    }
  }

  private fun getEnrollment() {
    val push = MobModuleStore.getInstance().getModuleByType(PushService::class.java, ModuleTypes.PUSH)
    var status = 0 //0 = success
    var message: String? = null //if push is valid, set message to none
    if (!push.pushIsEnabled()) { //if push isn't valid, set status (and message) appropriately
      status = 1 //1 = push is not enabled
      message = "Push is not enabled for this app"
    }
    val json = createJSONResponse(status, message)
    // Unlike onPushInit and unenroll, this always posts, even when enrollCallbackId is 0.
    postMessage(enrollCallbackId, json.toString())
  }

  private fun unenroll() {
    val pushModule = MobModuleStore.getInstance().getModuleByType(PushService::class.java, ModuleTypes.PUSH)
    pushModule.unenroll { success, message ->
      if (enrollCallbackId > 0) {
        // The boolean becomes the 0/1 status that createJSONResponse treats as success or failure.
        val status = if (success) 0 else 1
        val json = createJSONResponse(status, message)
        postMessage(enrollCallbackId, json.toString())
      }
    }
  }
}
