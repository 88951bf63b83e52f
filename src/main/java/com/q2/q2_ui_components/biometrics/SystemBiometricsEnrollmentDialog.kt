/*
 * A confirmation dialog asks whether to open the system settings to enroll biometrics, and reports
 * which button was pressed. Each button handler calls sendResult. sendResult posts a Bundle
 * holding one boolean under KEY_IS_POSITIVE_BTN_CLICK to the parent fragment manager under
 * REQUEST_KEY, so a listener registered there for that key receives it. getBiometricEnrollIntent
 * is a separate static helper that picks the settings screen for the running Android version.
 */
package com.q2.q2_ui_components.biometrics

import android.app.Dialog
import android.content.Intent
import android.hardware.biometrics.BiometricManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.q2.q2_ui_components.R

/**
 * Offers to open the system settings to enroll biometrics. The answer goes to the parent fragment
 * manager as a fragment result under REQUEST_KEY.
 */
class SystemBiometricsEnrollmentDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string._t_mob_modules_inboundsso_system_enrollment_title)
            .setMessage(R.string._t_mob_modules_inboundsso_system_enrollment_message)
            .setPositiveButton(R.string._t_mob_modules_inboundsso_system_enrollment_positive) { _, _ -> sendResult(true) }
            .setNegativeButton(R.string._t_mob_modules_inboundsso_system_enrollment_negative) { _, _ -> sendResult(false) }
            .create()
    }

    /**
     * Cancelling the dialog with back or an outside tap calls neither handler, so no result is
     * sent then.
     */
    private fun sendResult(isPositiveBtnClick: Boolean) {
        parentFragmentManager.setFragmentResult(REQUEST_KEY, bundleOf(KEY_IS_POSITIVE_BTN_CLICK to isPositiveBtnClick))
    }

    companion object {
        const val REQUEST_KEY = "com.q2.q2_utils.biometrics.system_enrollment_dialog"
        const val KEY_IS_POSITIVE_BTN_CLICK = "com.q2.q2_utils.biometrics.is_positive_btn_click"

        @JvmStatic
        fun newInstance() = SystemBiometricsEnrollmentDialog()

        /**
         * The system screen that enrolls biometrics (a fingerprint before Android 11, the security
         * settings before Android 9).
         */
        @JvmStatic
        fun getBiometricEnrollIntent(): Intent = when {
            // Branches are tried top-down, so API 29 fails this one and matches the next. The two
            // flags are or-ed so that either class may be enrolled.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ->
                Intent(Settings.ACTION_BIOMETRIC_ENROLL).putExtra(
                    Settings.EXTRA_BIOMETRIC_AUTHENTICATORS_ALLOWED,
                    BiometricManager.Authenticators.BIOMETRIC_STRONG or BiometricManager.Authenticators.BIOMETRIC_WEAK,
                )
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> Intent(Settings.ACTION_FINGERPRINT_ENROLL)
            else -> Intent(Settings.ACTION_SECURITY_SETTINGS)
        }
    }
}
