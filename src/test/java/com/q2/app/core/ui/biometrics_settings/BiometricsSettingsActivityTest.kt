/*
 * Runs BiometricsSettingsActivity under Robolectric with a user name in UserCredentialsHolder, an
 * inbound SSO module registered and the shadow BiometricManager able to authenticate. Each test
 * may first seed BIOMETRICS_USER in SecureStorage, then launches the activity with an AppSdkUtils
 * extra, taps the switch and reads back both the switch and the stored key. The stored user
 * decides the outcome: the current user's entry is turned off, another user's entry leads to a
 * dialog, no entry turns biometrics on, and no enrolled biometrics leads to an offer to enroll.
 * tearDown clears ThemeRepository.currentTheme, which the last test sets.
 */
package com.q2.app.core.ui.biometrics_settings

import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.hardware.biometrics.BiometricManager
import android.os.Looper
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.q2.app.core.R
import com.q2.app.core.modules.MobModuleStore
import com.q2.app.core.modules.ModuleTypes
import com.q2.app.core.modules.auth_inbound_sso.InboundSsoAuthModule
import com.q2.app.core.sdk.AppSdkUtils
import com.q2.app.core.utils.SecureStorage
import com.q2.app.core.utils.StorageKeys
import com.q2.app.core.utils.login.UserCredentialsHolder
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowDialog
import com.q2.app.core.ui.theme.ThemeRepository

@RunWith(RobolectricTestRunner::class)
class BiometricsSettingsActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each read builds a new SecureStorage over the application, and the assertions
     * see what the activity wrote.
     */
    private val storage get() = SecureStorage(app)
    /**
     * Also a getter: the shadow is taken from the application's BiometricManager on each use.
     */
    private val biometrics get() = Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java))

    @Before
    fun setUp() {
        UserCredentialsHolder.getInstance().username = "alice"
        MobModuleStore.getInstance().registerModule(ModuleTypes.AUTH_INBOUND_SSO, InboundSsoAuthModule(app))
        // The default for every test. noBiometricsEnrolledOffersSystemEnrollment changes the
        // authenticator type after this runs.
        biometrics.setCanAuthenticate(true)
    }

    @After
    fun tearDown() {
        ThemeRepository.currentTheme = null
    }

    private fun launch(): BiometricsSettingsActivity {
        val intent = Intent(app, BiometricsSettingsActivity::class.java).putExtra("sdkUtils", AppSdkUtils())
        // Idles once after setup so that work posted during creation runs before any view is read.
        return Robolectric.buildActivity(BiometricsSettingsActivity::class.java, intent).setup().get().also { idle() }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun BiometricsSettingsActivity.switch() = findViewById<androidx.appcompat.widget.SwitchCompat>(R.id.biometrics_switch)

    @Test
    fun opensWithStoredState() {
        storage.save(StorageKeys.BIOMETRICS_USER, "alice")
        // When the stored user equals the current one, the screen opens with the switch on.
        assertTrue(launch().switch().isChecked)
    }

    @Test
    fun turningOnWithBiometricsEnrolledEnablesIt() {
        val activity = launch()
        // With no stored user and biometrics enrolled, the tap stores the current user and leaves
        // the switch on.
        activity.switch().performClick()
        idle()
        assertTrue(activity.switch().isChecked)
        assertEquals("alice", storage.get(StorageKeys.BIOMETRICS_USER))
    }

    @Test
    fun differentUserDialogOkDisablesIt() {
        storage.save(StorageKeys.BIOMETRICS_USER, "bob")
        val activity = launch()
        activity.switch().performClick()
        idle()
        // Another user owns the setting, so the tap leaves the switch off and the stored key
        // unchanged.
        assertFalse(activity.switch().isChecked)
        assertEquals("bob", storage.get(StorageKeys.BIOMETRICS_USER))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The neutral button clears the other user's entry, and the switch stays off.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        idle()
        assertNull(storage.get(StorageKeys.BIOMETRICS_USER))
        assertFalse(activity.switch().isChecked)
    }

    @Test
    fun noBiometricsEnrolledOffersSystemEnrollment() {
        // With nothing enrolled, the tap stores nothing and shows the SystemBiometricsEnrollment
        // dialog fragment. Its positive button starts the enrollment settings action for a result.
        biometrics.setAuthenticatorType(BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED)
        val activity = launch()
        activity.switch().performClick()
        idle()
        assertNull(storage.get(StorageKeys.BIOMETRICS_USER))
        val fragment = activity.supportFragmentManager.findFragmentByTag("SystemBiometricsEnrollment") as DialogFragment
        (fragment.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(Settings.ACTION_BIOMETRIC_ENROLL, shadowOf(activity).nextStartedActivityForResult.intent.action)
    }

    @Test
    fun turningOffDisablesIt() {
        // The current user's stored entry means the tap turns it off and removes the key.
        storage.save(StorageKeys.BIOMETRICS_USER, "alice")
        val activity = launch()
        activity.switch().performClick()
        idle()
        assertFalse(activity.switch().isChecked)
        assertNull(storage.get(StorageKeys.BIOMETRICS_USER))
    }

    @Test
    fun upNavigationFinishes() {
        val activity = launch()
        // The Up arrow arrives as the home menu item, and it finishes the activity.
        shadowOf(activity).clickMenuItem(android.R.id.home)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun themingLeavesTheSharedToggleDrawableAlone() {
        // Loads the bundled default theme and overrides uuxColorBase, so that any theming of the
        // shared drawable would show up.
        val theme = JSONObject(app.assets.open("conf/default-theme.json").bufferedReader().use { it.readText() })
        theme.getJSONObject("colors").put("uuxColorBase", "#123456")
        ThemeRepository.currentTheme = theme
        launch()
        // Drawables loaded from one resource share their constant state, so tinting this one
        // without mutate() would also change this fresh copy away from opaque white.
        val shared = ContextCompat.getDrawable(app, R.drawable.toggle_container_with_rounded_corners) as GradientDrawable
        assertEquals(0xFFFFFFFF.toInt(), shared.color!!.defaultColor)
    }
}
