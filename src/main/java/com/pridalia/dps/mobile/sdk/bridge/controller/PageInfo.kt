package com.pridalia.dps.mobile.sdk.bridge.controller

/**
 * The page a BridgeFragment shows: its address, the loading card's icon (base64), text and
 * colours, the title of the permission dialogs, and the texts of the page's permission dialogs
 * (dialog name -> "title"/"message").
 */
class PageInfo(
    val url: String? = null,
    val icon: String = "",
    val text: String = "",
    val backgroundColor: String = "",
    val textColor: String = "",
    val title: String = "",
    val permissionDialogs: Map<String, Map<String, String>> = emptyMap()
)
