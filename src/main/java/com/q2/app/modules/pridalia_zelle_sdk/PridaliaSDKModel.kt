package com.q2.app.modules.pridalia_zelle_sdk

/**
 * The SSO content handed to PridaliaZelleSDKActivity: {"data": {"data": "<DataModel as a JSON string>"}}.
 */
data class PridaliaSDKModel(val data: SSOData = SSOData())

data class SSOData(val data: String = "")
