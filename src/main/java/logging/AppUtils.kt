/*
 * Error logging, with or without a throwable, goes to Timber.e.
 */
package logging

import timber.log.Timber

object AppUtils {
  val log = Log

  object Log {
    fun error(message: String) = Timber.e(message)

    fun error(t: Throwable, message: String) = Timber.e(t, message)
  }
}
