/*
 * Gathers repeated connection failures. The first IOException is the cause and carries each later
 * one as suppressed, while lastException holds the newest.
 */
package sdk.pendo.io.connection

import java.io.IOException

class ConnectFailureException(firstConnectException: IOException) : RuntimeException(firstConnectException) {
    val firstException: IOException = firstConnectException
    var lastException: IOException = firstConnectException
        private set

    fun addException(e: IOException) {
        firstException.addSuppressed(e)
        lastException = e
    }
}
