/*
 * Runs PushEnrollmentActivity with a new Q2PushService registered as the PUSH module and a user
 * name set, then checks each control. Allow requests POST_NOTIFICATIONS and then enrolls and
 * returns the enrollment; deny asks for confirmation and unenrolls; close cancels; learn more
 * starts its own screen. launch also installs a MainActivity instance whose settings carry
 * sacViaPush, and that setting decides whether the SAC checkbox shows. tearDown clears the
 * instance so it does not reach other tests.
 */
package com.q2.push.enrollmentprompt

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import com.app.q2.modules.push.q2_push_service.Q2PushService
import com.q2.app.core.modules.MobModuleStore
import com.q2.app.core.modules.ModuleTypes
import com.q2.app.core.sdk.AppSdkUtils
import com.q2.app.core.ui.MainActivity
import com.q2.app.core.utils.login.UserCredentialsHolder
import com.q2.push.R
import com.q2.q2_ui_components.theme.Theme
import com.q2.q2_ui_components.utils.ColorParser
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PushEnrollmentActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var push: Q2PushService

    @Before
    fun setUp() {
        // A new service per test, registered so that the activity and the assertions work on the
        // same object.
        push = Q2PushService(app)
        MobModuleStore.getInstance().registerModule(ModuleTypes.PUSH, push)
        UserCredentialsHolder.getInstance().username = "alice"
    }

    @After
    fun tearDown() {
        MainActivity.mInstance = null
    }

    private fun launch(sacAllowed: Boolean = false): PushEnrollmentActivity {
        // AppSdkUtils reads the SAC setting from the running MainActivity's settings.
        MainActivity.mInstance = Robolectric.buildActivity(MainActivity::class.java).get()
            .apply { settings = JSONObject().put("sacViaPush", sacAllowed) }
        val intent = PushEnrollmentActivity.createIntent(app, AppSdkUtils())
        // createIntent takes the AppSdkUtils, and the activity is built from the intent it
        // returns.
        return Robolectric.buildActivity(PushEnrollmentActivity::class.java, intent).setup().get()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun allowAsksForPermissionThenEnrollsAndReturnsTheEnrollment() {
        val activity = launch()
        activity.findViewById<View>(R.id.push_enrollment_allow_button).performClick()
        // The click alone does not enroll; enrollment waits for the permission result.
        assertFalse(push.pushIsEnabled())
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions.single())
        // Granted on the application as well, so later permission checks agree with the callback.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        // Idles so that enrollment completes and the activity finishes with its result.
        idle()

        assertTrue(push.pushIsEnabled())
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = shadowOf(activity).resultIntent
        // Status 0 marks success. The default of -1 would show that the extra is missing.
        assertEquals(0, result.getIntExtra("com.q2.module_interfaces.push.success_status", -1))
        // The token and nickname in the result match what the service stored.
        assertEquals(push.fcmToken, result.getStringExtra("com.q2.module_interfaces.push.fcm_token"))
        assertEquals(push.deviceNickname, result.getStringExtra("com.q2.module_interfaces.push.device_nickname"))
    }

    @Test
    fun denyConfirmedUnenrollsAndCloses() {
        // Enrolls first, with an empty callback, so there is an enrollment to remove.
        push.enroll("alice", "phone", true, true, false) { _, _, _, _, _ -> }
        val activity = launch()
        activity.findViewById<View>(R.id.push_enrollment_deny_button).performClick()
        // Deny opens a confirmation dialog. Its positive button unenrolls and finishes the
        // activity.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(push.pushIsEnabled())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun closeFinishesWithoutResult() {
        val activity = launch()
        activity.findViewById<View>(R.id.push_enrollment__close_button).performClick()
        assertTrue(activity.isFinishing)
        // Close finishes with RESULT_CANCELED, the result an activity has when none was set.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }

    @Test
    fun learnMoreOpensItsScreen() {
        val activity = launch()
        activity.findViewById<View>(R.id.push_enrollment_learn_more_text).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(PushEnrollmentLearnMoreActivity::class.java.name, started.component!!.className)
        // setup() checks only that the screen can be created and resumed from the started intent.
        Robolectric.buildActivity(PushEnrollmentLearnMoreActivity::class.java, started).setup()
    }

    @Test
    fun allowButtonTextTakesTheThemeTextColour() {
        val allow = launch().findViewById<Button>(R.id.push_enrollment_allow_button)
        assertEquals(ColorParser.getColorFromColorString(Theme.getThemeColors(app).submitButtonTextColor), allow.currentTextColor)
    }

    @Test
    fun sacCheckboxShowsOnlyWhereAllowedAndIsReadIntoEnroll() {
        // With sacViaPush false the whole sac_group is hidden.
        assertEquals(View.GONE, launch(sacAllowed = false).findViewById<View>(R.id.sac_group).visibility)

        // Granting the notification permission first lets the allow click enroll without a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val activity = launch(sacAllowed = true)
        val checkBox = activity.findViewById<CheckBox>(R.id.push_enrollment_sac_checkbox)
        assertEquals(View.VISIBLE, checkBox.visibility)
        checkBox.isChecked = true
        activity.findViewById<View>(R.id.push_enrollment_allow_button).performClick()
        // The checkbox is read at enrollment, so SAC is enabled straight after the click.
        assertTrue(push.isEnabledForSAC())
    }
}
