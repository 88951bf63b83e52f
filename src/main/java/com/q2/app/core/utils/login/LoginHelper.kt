package com.q2.app.core.utils.login

class LoginHelper {
    /** How the user logged in; StorageKeys.LOGIN_LAST_USED keeps the last one. */
    enum class LOGINOPTIONS {
        LOGIN_EXTERNAL
    }
}
