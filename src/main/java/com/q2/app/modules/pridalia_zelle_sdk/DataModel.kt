/*
 * Fields of the SSO content string inside PridaliaSDKModel's data.
 */
package com.q2.app.modules.pridalia_zelle_sdk

data class DataModel(
    var URL: String = "",
    val instID: String = "",
    val product: String = "",
    val token: String = ""
)
