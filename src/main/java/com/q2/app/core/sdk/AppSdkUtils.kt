package com.q2.app.core.sdk

import android.os.Parcel
import android.os.Parcelable

import com.app.q2.modules.push.q2_push_service.Q2PushService
import com.google.gson.Gson
import com.q2.app.core.ui.MainActivity
import com.q2.app.core.utils.login.UserCredentialsHolder
import com.q2.app.ws.ServiceBuilder
import com.q2.app.ws.ServiceCallsV2
import com.q2.app.ws.models.AuthenticateExternalUserRequestEntity
import com.q2.sdk_interfaces.SDKPushUtils
import com.q2.sdk_interfaces.SSOContentResponseCallback
import com.q2.sdk_interfaces.SdkUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The app's SdkUtils. It holds no state, so it travels as an empty parcel; the loading view and
 * the settings are those of the running MainActivity.
 */
class AppSdkUtils : SdkUtils {
    override fun showLoadingView() {
        MainActivity.mInstance?.let { it.runOnUiThread { it.setLoadingViewVisible(true) } }
    }

    override fun hideLoadingView() {
        MainActivity.mInstance?.let { it.runOnUiThread { it.setLoadingViewVisible(false) } }
    }

    /**
     * Posts ssoLogin for the vendor and answers on the main thread: the response body as JSON, the
     * error body when the server refuses, or the exception when there is no answer.
     */
    override fun getSSOContent(vendorId: Int, callback: SSOContentResponseCallback) {
        val service = ServiceBuilder.getMainService().create(ServiceCallsV2::class.java)
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val response = service.authenticateExternalUser(AuthenticateExternalUserRequestEntity(vendorId), vendorId.toString())
                if (response.isSuccessful) {
                    callback.onReceivingSSOContent(Gson().toJson(response.body()))
                } else {
                    callback.onReceivingErrorContent(response.errorBody()?.string())
                }
            } catch (e: Exception) {
                callback.onFailure(e)
            }
        }
    }

    override fun getSDKPushUtils(): SDKPushUtils = Q2PushService.getInstance(this)

    override fun getCurrentUserName(): String? = UserCredentialsHolder.getInstance().username

    override fun isSacViaPushAllowed(): Boolean = MainActivity.mInstance?.settings?.optBoolean("sacViaPush") ?: false

    override fun writeToParcel(dest: Parcel, flags: Int) {}

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AppSdkUtils> {
            override fun createFromParcel(source: Parcel) = AppSdkUtils()

            override fun newArray(size: Int) = arrayOfNulls<AppSdkUtils>(size)
        }
    }
}
