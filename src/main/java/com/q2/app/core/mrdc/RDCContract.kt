/*
 * Adapts capture requests to the camera module registered as MRDC_CAMERA in MobModuleStore.
 * createIntent turns a request into that module's intent for front, back or both-sides capture.
 * parseResult turns the returned intent extras into an RDCImageResult Success or Error.
 */
package com.q2.app.core.mrdc

import android.content.Context
import android.content.Intent

import com.q2.app.core.modules.MobModuleStore
import com.q2.app.core.modules.ModuleTypes
import com.q2.module_interfaces.RdcCameraModule
import com.q2.sdk_interfaces.rdc.CheckSide
import com.q2.sdk_interfaces.rdc.RDCImageResult
import com.q2.sdk_interfaces.rdc.RDCRequest

import e.ResultContract

import java.io.File

internal class RDCContract : ResultContract<RDCRequest, RDCImageResult>() {
    override fun createIntent(context: Context, rdcRequest: RDCRequest): Intent {
        val module = MobModuleStore.getInstance()
            .getModuleByType(RdcCameraModule::class.java, ModuleTypes.MRDC_CAMERA)
        // A non-null second entry always selects both-sides capture; otherwise the first entry
        // picks the side, and any value other than FRONT falls to back capture, e.g. (BACK, null)
        // gives back_capture.
        return if (rdcRequest.second != null) {
            module.getIntent(
                context,
                "com.q2.module_interfaces.rdccamera.requiredcheckcapture.front_and_back_capture"
            )
        } else if (rdcRequest.first == CheckSide.FRONT) {
            module.getIntent(context, "com.q2.module_interfaces.rdccamera.requiredcheckcapture.front_capture")
        } else {
            module.getIntent(context, "com.q2.module_interfaces.rdccamera.requiredcheckcapture.back_capture")
        }
    }

    override fun parseResult(resultCode: Int, intent: Intent?): RDCImageResult {
        // A null intent or a missing extra leaves the image null, so Success can carry null files.
        val frontImage = intent?.getSerializableExtra(
            "com.q2.module_interface.rdccamera.intentresultkeys.image_result_front"
        ) as File?
        val backImage = intent?.getSerializableExtra(
            "com.q2.module_interface.rdccamera.intentresultkeys.image_result_back"
        ) as File?

        val errorMessage =
            intent?.getStringExtra("com.q2.module_interface.rdccamera.intentresultkeys.image_result_error_title")
        val errorMessageSubTitle =
            intent?.getStringExtra("com.q2.module_interface.rdccamera.intentresultkeys.image_result_error_message")

        // Either non-empty error string yields Error, and both are joined into one message even
        // when one is absent, e.g. title "Blurry" with no message gives "Blurry: null".
        return if (!errorMessage.isNullOrEmpty() || !errorMessageSubTitle.isNullOrEmpty()) {
            RDCImageResult.Error(Exception("$errorMessage: $errorMessageSubTitle"))
        } else {
            RDCImageResult.Success(
                frontImage,
                backImage
            )
        }
    }
}
