package com.q2.app.core.analytics

import timber.log.Timber

/**
 * Builds a login analytics event; record() writes it to the log.
 */
class EventBuilder {
    private val attributes = LinkedHashMap<String, Any?>()

    fun put(key: String, value: Any?): EventBuilder = apply { attributes[key] = value }

    /** The login method. */
    fun method(method: String): EventBuilder = put("method", method)

    fun success(success: Boolean): EventBuilder = put("success", success)

    fun errorMessage(errorMessage: String?): EventBuilder = put("errorMessage", errorMessage)

    fun userId(userId: String): EventBuilder = put("userId", userId)

    fun record(): Map<String, Any?> {
        Timber.tag("LoginAnalytics").i("Login event %s", attributes)
        return attributes
    }
}
