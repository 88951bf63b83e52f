package app.contacts

/**
 * The bridge's session: one instance for the process.
 */
class SessionManager private constructor() {
    companion object {
        private val instance = SessionManager()

        @JvmStatic
        fun getInstance(): SessionManager = instance
    }
}
