package b8

import timber.log.Timber

/**
 * Builds a login analytics event; b() records it in the log.
 */
class EventBuilder {
    private val attributes = LinkedHashMap<String, Any?>()

    fun a(key: String, value: Any?): EventBuilder = apply { attributes[key] = value }

    /** The login method. */
    fun e(method: String): EventBuilder = a("method", method)

    fun f(success: Boolean): EventBuilder = a("success", success)

    fun d(errorMessage: String?): EventBuilder = a("errorMessage", errorMessage)

    fun g(userId: String): EventBuilder = a("userId", userId)

    fun b(): Map<String, Any?> {
        Timber.tag("LoginAnalytics").i("Login event %s", attributes)
        return attributes
    }
}
