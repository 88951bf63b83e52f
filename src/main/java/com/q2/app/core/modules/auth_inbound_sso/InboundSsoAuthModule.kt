/*
 * Reports and changes whether biometric login is on by storing the enabling user's name under
 * BIOMETRICS_USER in SecureStorage. It compares that name with the signed-in user from
 * UserCredentialsHolder. Device capability comes from BiometricManager from Android Q on, and from
 * FingerprintManagerCompat before it.
 */
package com.q2.app.core.modules.auth_inbound_sso

import android.content.Context
import android.hardware.biometrics.BiometricManager
import android.os.Build
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import com.q2.app.core.utils.SecureStorage
import com.q2.app.core.utils.StorageKeys
import com.q2.app.core.utils.login.UserCredentialsHolder
import com.q2.module_interfaces.AuthModule
import com.q2.module_interfaces.BiometricsState

/**
 * The app's AUTH_INBOUND_SSO module: biometric login for one user of the device at a time. The
 * user who turned it on is kept in SecureStorage; none stored means it is off.
 */
class InboundSsoAuthModule(context: Context) : AuthModule {
    /**
     * The application context is kept so that the module, which MainActivity registers in
     * MobModuleStore, does not hold on to the activity.
     */
    private val context = context.applicationContext

    override suspend fun getBiometricsToggleState(): BiometricsState {
        val enabledUser = enabledUser()
        // Checks run in order, so missing hardware outranks any stored user; stored "ann" with no
        // current user gives DIFFERENT_USER_ENABLED.
        return when {
            !hasBiometricHardware() -> BiometricsState.N_A
            enabledUser != null && enabledUser != currentUser() -> BiometricsState.DIFFERENT_USER_ENABLED
            enabledUser != null -> BiometricsState.ON
            // Reached only when no user is stored, so enrollment matters only while biometrics are
            // off.
            !hasBiometricsEnrolled() -> BiometricsState.SYSTEM_ENROLLMENT_NEEDED
            else -> BiometricsState.OFF
        }
    }

    override suspend fun toggleBiometrics(enable: Boolean): Boolean {
        val enabledUser = enabledUser()
        val user = currentUser()
        if (!enable) {
            // Only the user who turned it on turns it off here; disableBiometrics does it for anyone.
            if (enabledUser != null && enabledUser == user) {
                SecureStorage(context).save(StorageKeys.BIOMETRICS_USER, null)
            }
            return true
        }
        // Enabling fails without a signed-in user, when another user holds it, or when nothing is
        // enrolled; the same user enabling again just rewrites the name.
        if (user == null || (enabledUser != null && enabledUser != user) || !hasBiometricsEnrolled()) {
            return false
        }
        SecureStorage(context).save(StorageKeys.BIOMETRICS_USER, user)
        return true
    }

    override suspend fun disableBiometrics(): Boolean {
        SecureStorage(context).save(StorageKeys.BIOMETRICS_USER, null)
        // Read after the save, so it reports whether a user is still stored.
        return enabledUser() != null
    }

    private fun enabledUser(): String? = SecureStorage(context).get(StorageKeys.BIOMETRICS_USER)

    private fun currentUser(): String? = UserCredentialsHolder.getInstance().username

    private fun hasBiometricHardware(): Boolean = when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> when (canAuthenticate()) {
            // NONE_ENROLLED still means hardware exists, which lets SYSTEM_ENROLLMENT_NEEDED be
            // reported.
            BiometricManager.BIOMETRIC_SUCCESS, BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> true
            else -> false
        }
        else -> FingerprintManagerCompat.from(context).isHardwareDetected
    }

    private fun hasBiometricsEnrolled(): Boolean = when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS
        else -> FingerprintManagerCompat.from(context).hasEnrolledFingerprints()
    }

    private fun canAuthenticate(): Int {
        val manager = context.getSystemService(BiometricManager::class.java)
        // From R the query names strong or weak biometrics; before R the no-argument form is used.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            manager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG or BiometricManager.Authenticators.BIOMETRIC_WEAK)
        } else {
            @Suppress("DEPRECATION")
            manager.canAuthenticate()
        }
    }
}
