/*
 * Shows a settings screen with one switch that displays and changes the biometrics state of an
 * auth module fetched in onCreate. onCreate inflates the binding, reads an SdkUtils extra, fetches
 * the module and sets up the toolbar. It then starts a coroutine that sets the switch from the
 * module's state and attaches a change listener, and applies theme colors. A change calls
 * toggleBiometrics. On failure the switch is reset to the module's state, and either a
 * different-user alert or a system enrollment dialog is shown. That dialog's positive button
 * starts system enrollment, and a non-cancelled result turns the switch on.
 */
package com.q2.app.core.ui.biometrics_settings

import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.VectorDrawable
import android.os.Bundle
import android.view.MenuItem
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.lifecycle.lifecycleScope
import com.q2.app.core.R
import com.q2.app.core.databinding.ActivityBiometricsSettingsBinding
import com.q2.app.core.modules.MobModuleStore
import com.q2.app.core.modules.ModuleTypes
import com.q2.module_interfaces.AuthModule
import com.q2.module_interfaces.BiometricsState
import com.q2.q2_ui_components.biometrics.SystemBiometricsEnrollmentDialog
import com.q2.q2_ui_components.theme.Theme
import com.q2.sdk_interfaces.SdkUtils
import kotlinx.coroutines.launch
import timber.log.Timber

class BiometricsSettingsActivity : AppCompatActivity() {

    private var _binding: ActivityBiometricsSettingsBinding? = null
    /**
     * Throws if read before onCreate assigns _binding; nothing here sets it back to null.
     */
    private val binding get() = _binding!!

    private var sdkUtils: SdkUtils? = null
    private var authModule: AuthModule? = null

    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the activity starts; it is launched only from handleSystemBiometricsFragResult.
     */
    private val activityResultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) { result ->
        // If resultCode is RESULT_CANCELED, that means the user did not finish system-level
        // biometrics enrollment
        if (result.resultCode != RESULT_CANCELED) {
            // If the switch is off, this fires the switch listener, so toggleBiometrics(true) runs
            // again after enrollment.
            binding.biometricsSwitch.isChecked = true
            Timber.d("activityResultLauncher %s", result.resultCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        _binding = ActivityBiometricsSettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The !! makes onCreate throw when the intent lacks this extra.
        sdkUtils = intent.getParcelableExtra<SdkUtils>("sdkUtils")!!

        // If this yields null, initBiometricsToggleSwitch does nothing, so the switch keeps its
        // layout state and gets no listener.
        authModule = MobModuleStore.getInstance().getModuleByType(AuthModule::class.java, ModuleTypes.AUTH_INBOUND_SSO)

        setupToolbar()

        // Launched in lifecycleScope because reading the module state is a suspend call; it is
        // cancelled when the activity is destroyed.
        lifecycleScope.launch { initBiometricsToggleSwitch() }

        themeLayout()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar's up arrow is treated as a back press.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Only a positive answer starts enrollment; otherwise the switch stays as the failed toggle
     * left it.
     */
    private fun handleSystemBiometricsFragResult(isPositiveBtnClick: Boolean) {
        if (isPositiveBtnClick) {
            activityResultLauncher.launch(SystemBiometricsEnrollmentDialog.getBiometricEnrollIntent())
        }
    }

    /**
     * ON checks the switch, N_A disables it without changing its checked state, and the other
     * three states uncheck it. The listener is attached only after this, so these assignments
     * never call toggleBiometrics.
     */
    private suspend fun initBiometricsToggleSwitch() {
        authModule?.let { module ->
            when (module.getBiometricsToggleState()) {
                BiometricsState.ON -> {
                    binding.biometricsSwitch.isChecked = true
                }
                BiometricsState.OFF -> {
                    binding.biometricsSwitch.isChecked = false
                }
                BiometricsState.N_A -> {
                    binding.biometricsSwitch.isEnabled = false
                }
                BiometricsState.DIFFERENT_USER_ENABLED -> {
                    binding.biometricsSwitch.isChecked = false
                }
                BiometricsState.SYSTEM_ENROLLMENT_NEEDED -> {
                    binding.biometricsSwitch.isChecked = false
                }
            }
            binding.biometricsSwitch.setOnCheckedChangeListener { _, isChecked ->
                lifecycleScope.launch {
                    // The switch already shows the user's choice here; the call reports whether
                    // the module accepted it.
                    val isSuccess = module.toggleBiometrics(isChecked)

                    if (isSuccess) {
                        // CompoundButton does not fire its listener when the value is unchanged,
                        // so this does not cause another toggle.
                        binding.biometricsSwitch.isChecked = isChecked
                    } else {
                        // The switch shows the module's state again; where that differs from the
                        // user's change, it fires the listener again with it.
                        binding.biometricsSwitch.isChecked = module.getBiometricsToggleState() == BiometricsState.ON
                        // For example, turning the switch on when the module reports
                        // SYSTEM_ENROLLMENT_NEEDED fails. The switch is reset to unchecked, and
                        // this branch then opens the enrollment dialog. States other than these
                        // two show nothing.
                        val biometricsState = module.getBiometricsToggleState()
                        if (biometricsState == BiometricsState.DIFFERENT_USER_ENABLED) {
                            showDialog()
                        } else if (module.getBiometricsToggleState() == BiometricsState.SYSTEM_ENROLLMENT_NEEDED) {
                            showSystemEnrollmentDialog()
                        }
                    }
                }
            }
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.settingsToolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.title = getString(com.q2.q2_ui_components.R.string._t_mob_modules_inboundsso_enrollment_header_biometrics)
    }

    /**
     * The dialog cannot be dismissed without pressing OK, so the disable step always runs before
     * the user can continue.
     */
    fun showDialog() {
        val alertDialog = AlertDialog.Builder(this)
            .setCancelable(false) // This disables dismissing the dialog by tapping outside or using the back button
            .setTitle(getString(com.q2.q2_ui_components.R.string._t_mob_modules_inboundsso_different_user_alert_title))
            .setMessage(getString(com.q2.q2_ui_components.R.string._t_mob_modules_inboundsso_different_user_alert_message))
            .setNeutralButton(getString(com.q2.q2_ui_components.R.string._t_ok)) { _, _ ->
                lifecycleScope.launch {
                    // The switch takes disableBiometrics' Boolean result. Where that differs from
                    // the switch, the listener fires again. The !! throws if no module was found.
                    binding.biometricsSwitch.isChecked = authModule?.disableBiometrics()!!
                }
            }
            .create()

        // Apply theme color dynamically
        alertDialog.setOnShowListener {
            // Colors are set in the show listener because AlertDialog creates its buttons only
            // when it is shown.
            val buttonTextColor = Theme.getThemeColors(this).submitButtonColor

            val neutralButton = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL)
            neutralButton.setTextColor(Color.parseColor(buttonTextColor))
        }

        alertDialog.show()
    }

    fun showSystemEnrollmentDialog() {
        SystemBiometricsEnrollmentDialog.newInstance().show(supportFragmentManager, "SystemBiometricsEnrollment")

        // The listener is tied to this activity's lifecycle. Registering again for the same key
        // replaces the earlier listener, so repeated dialogs do not stack handlers.
        supportFragmentManager.setFragmentResultListener(SystemBiometricsEnrollmentDialog.REQUEST_KEY, this) { _, result ->
            val isPositiveBtnClick = result.getBoolean(SystemBiometricsEnrollmentDialog.KEY_IS_POSITIVE_BTN_CLICK)
            handleSystemBiometricsFragResult(isPositiveBtnClick)
        }
    }

    /**
     * Every theme value is a color string passed to Color.parseColor, which throws
     * IllegalArgumentException if it cannot parse it.
     */
    private fun themeLayout() {
        val themeColors = Theme.getThemeColors(this)

        binding.biometricsSettingsLayout.setBackgroundColor(Color.parseColor(themeColors.mobBg))
        binding.settingsToolbar.setBackgroundColor(Color.parseColor(themeColors.mobNavBarBg))
        binding.toolbarDivider.setBackgroundColor(Color.parseColor(themeColors.mobNavBarDivider))
        binding.biometricsEnrollContent.setBackgroundColor(Color.parseColor(themeColors.uuxColorBase))

        // Avatar tinting
        val layerDrawable = binding.avatar.drawable as LayerDrawable
        // These casts expect the avatar to be a LayerDrawable with a GradientDrawable at index 0
        // and a VectorDrawable at index 1; any other layout throws ClassCastException.
        val circleDrawable = layerDrawable.getDrawable(0) as GradientDrawable
        val outlineDrawable = layerDrawable.getDrawable(1) as VectorDrawable
        circleDrawable.setColor(Color.parseColor(themeColors.mobAvatarBg))
        outlineDrawable.setTint(Color.parseColor(themeColors.mobAvatarIcon))

        // Text colors
        val colorText = Color.parseColor(themeColors.mobColorText)
        binding.biometricsFeatureDescriptionTitle.setTextColor(colorText)
        binding.biometricsFeatureDescriptionContent.setTextColor(colorText)
        binding.biometricsEnableFeatureTitle.setTextColor(colorText)
        binding.biometricsEnableFeatureContent.setTextColor(colorText)
        binding.settingsToolbar.setTitleTextColor(colorText)
        binding.biometricsSwitch.setTextColor(colorText)

        // Toolbar and navigation
        val navBarTitleColor = Color.parseColor(themeColors.mobNavBarTitle)
        // This replaces the title color set a few lines above, so the title shows the nav bar
        // title color.
        binding.settingsToolbar.setTitleTextColor(navBarTitleColor)

        binding.settingsToolbar.navigationIcon?.let {
            val navBarControlColor = Color.parseColor(themeColors.mobAndroidNavBarControl)
            // Wrapping lets tinting work on older API levels. The wrapped drawable must be set
            // back on the toolbar for the tint to show.
            val wrapped = DrawableCompat.wrap(it)
            DrawableCompat.setTint(wrapped, navBarControlColor)
            binding.settingsToolbar.navigationIcon = wrapped
        }
        // Apply rounded corner with background and stroke
        val drawable = ContextCompat.getDrawable(this, R.drawable.toggle_container_with_rounded_corners)!!.mutate() as GradientDrawable
        drawable.setColor(Color.parseColor(themeColors.uuxColorBase))
        drawable.setStroke(1, Color.parseColor(themeColors.mobNavBarDivider))
        binding.biometricsSwitch.background = drawable

        // Apply colors to thumb and track
        val states = arrayOf(
            intArrayOf(android.R.attr.state_checked),
            intArrayOf(-android.R.attr.state_checked),
        )
        val thumbColors = intArrayOf(
            Color.parseColor(themeColors.mobToggleActive), // ON
            Color.parseColor(themeColors.mobColorGray11), // OFF
        )
        // The track uses the same gray in both states; only the thumb color shows the switch
        // state.
        val trackColors = intArrayOf(
            Color.parseColor(themeColors.mobColorGray11), // ON
            Color.parseColor(themeColors.mobColorGray11), // OFF
        )
        binding.biometricsSwitch.thumbTintList = ColorStateList(states, thumbColors)
        binding.biometricsSwitch.trackTintList = ColorStateList(states, trackColors)

        // Text size
        binding.biometricsSwitch.textSize = 17f

        // Apply theme font
        val themeFont = ResourcesCompat.getFont(this, com.q2.q2_ui_components.R.font.opensans_semibold)
        binding.biometricsSwitch.typeface = themeFont
    }
}
