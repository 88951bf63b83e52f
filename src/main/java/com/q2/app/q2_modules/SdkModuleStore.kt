package com.q2.app.q2_modules

/**
 * The SDK modules that follow the user's session. No module of this build has a hook for the
 * login lifecycle, so there is nobody to tell.
 */
object SdkModuleStore {
    @JvmStatic
    fun lifeCycleModuleOnUserAuthSuccess() {
    }
}
