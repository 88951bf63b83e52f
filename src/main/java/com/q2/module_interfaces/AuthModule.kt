package com.q2.module_interfaces

/**
 * The sign-in module (AUTH_INBOUND_SSO): biometric login for the signed-in user.
 */
interface AuthModule {
    suspend fun getBiometricsToggleState(): BiometricsState

    /**
     * Turns biometric login on or off for the current user. False when it can't: another user has
     * it on, or the device has no biometrics enrolled.
     */
    suspend fun toggleBiometrics(enable: Boolean): Boolean

    /**
     * Turns biometric login off, whichever user had it on. Returns whether it is still on.
     */
    suspend fun disableBiometrics(): Boolean
}
