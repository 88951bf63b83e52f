/*
 * Adds the app's mobile query parameters to a web URL while keeping its route. addMobileParameters
 * splits the URL into base, query and the route after "#/". It then appends whichever of fw,
 * target, cversion and native the query lacks, taking the values from the settings JSON given at
 * construction, and rebuilds the URL.
 */
package com.q2.app.core.online.utils

import org.json.JSONObject

class URLManipulator(private val settings: JSONObject) {
  fun addMobileParameters(url: String): String {
    val parts = destructureURL(url)
    var params = parts.getValue("params")
    // contains is a substring test, so any query text holding "fw" counts as present and the
    // parameter is not added. A missing frameworkVersion key makes the JSONObject lookup throw.
    if (!params.contains("fw")) params = addParameter(params, "fw="+ settings["frameworkVersion"])
    if (!params.contains("target")) params = addParameter(params, "target=android")
    if (!params.contains("cversion")) params = addParameter(params, "cversion="+ settings["versionName"])
    if (!params.contains("native")) params = addParameter(params, "native=" + createNativeFeaturesParameter())

    val baseUrl = parts.getValue("baseUrl")
    val route = parts.getValue("route")
    return constructUrl(baseUrl, params, route)
  }

  /**
   * Adds "&" only when the query already has text: "" gives "target=android", while "a=1" gives
   * "a=1&target=android".
   */
  private fun addParameter(query: String, parameter: String): String = "$query${if (query.isEmpty()) "" else "&"}$parameter"

  private fun constructUrl(baseUrl: String, params: String, route: String): String {
    val withParams = if (params.isNotEmpty()) "$baseUrl?$params" else baseUrl
    return if (route.isNotEmpty()) "$withParams#/$route" else withParams
  }

  private fun createNativeFeaturesParameter(): String {
    val supportedFeatures = mutableListOf<String>()

    if (settings.optBoolean("nativeLogin")) {
      supportedFeatures.add("login")
    }
    if (settings.optBoolean("nativeMenu")) {
      supportedFeatures.add("menu")
    }
    if (settings.optBoolean("nativeMrdc")) {
      supportedFeatures.add("mrdc")
    }
    if (settings.optBoolean("push")) {
      supportedFeatures.add("push")
    }
    if (settings.optBoolean("appRatings")) {
      supportedFeatures.add("rate")
    }
    // optBoolean treats absent keys as false. With nativeLogin and push set this gives
    // "login,push"; with none set it is empty, so the query gets "native=".
    return supportedFeatures.joinToString(",")
  }

  private fun destructureURL(url: String): Map<String, String> {
    val (baseUrl, route) = splitUrlAndRoute(url)
    val (templateURL, params) = splitUrlAndParameters(baseUrl)

    return mapOf(
      "baseUrl" to templateURL,
      "params" to params,
      "route" to route
    )
  }

  private fun splitUrlAndParameters(baseUrl: String): List<String> {
    return if (baseUrl.contains("?")) baseUrl.split("?") else listOf(baseUrl, "")
  }

  private fun splitUrlAndRoute(url: String): List<String> {
    return if (url.contains("#/")) {
      url.split("#/")
    } else {
      listOf(url, "")
    }
  }
}
