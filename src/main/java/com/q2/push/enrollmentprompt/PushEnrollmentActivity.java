/*
 * Shows a prompt that offers to enroll this device for push notifications, with an optional SAC
 * checkbox. The SdkUtils passed in the intent is read back in onCreate and shared with a
 * PushEnrollmentPresenter, which makes the decisions and calls back through the EnrollmentView
 * methods setSacChecked, showDeclineConfirmation, finishWithResult and close. On Android 13 and
 * later, Allow first asks for the notification permission and enrolls only if it is granted. A
 * successful enrollment returns RESULT_OK with status, token, device name and error extras;
 * closing or declining finishes without setting a result.
 */
package com.q2.push.enrollmentprompt;

import android.Manifest;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;

import com.q2.push.R;
import com.q2.q2_ui_components.theme.AppColors;
import com.q2.q2_ui_components.theme.Theme;
import com.q2.q2_ui_components.utils.ButtonTheme;
import com.q2.q2_ui_components.utils.ColorParser;
import com.q2.sdk_interfaces.SdkUtils;

import androidx.activity.result.contract.ActivityResultContracts;

import pushenrollment.EnrollmentPresenter;
import pushenrollment.EnrollmentView;

public class PushEnrollmentActivity extends AppCompatActivity implements EnrollmentView {
    private static final String TAG = "PushAcceptanceActivity";
    /**
     * Extra key shared by createIntent and onCreate; the SdkUtils goes in as a Parcelable and
     * comes back out through getParcelableExtra.
     */
    private static final String KEY_SDK_UTILS = "sdk_utils";

    private ImageView closeButton;
    private TextView headerText;
    private TextView titleText;
    private TextView learnMoreText;
    private TextView firstPointText;
    private TextView secondPointText;
    private CheckBox sacCheckBox;
    private Group sacGroup;

    private Button allowButton;
    private Button denyButton;
    private EnrollmentPresenter presenter;
    private SdkUtils sdkUtils;

    public static Intent createIntent(Context context, SdkUtils sdkUtils) {
        Intent intent = new Intent(context, PushEnrollmentActivity.class);
        intent.putExtra(KEY_SDK_UTILS, sdkUtils);
        return intent;
    }

    /**
     * Assigned only on TIRAMISU and later, and the allow button launches it only under the same
     * version check, so older versions never touch it while it is null.
     */
    private ActivityResultLauncher<String> permissionLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_enrollment_prompt);
        // sdkUtils must be read before the presenter is created and before hideSacIfUnavailable,
        // since both use it.
        sdkUtils = getIntent().getParcelableExtra(KEY_SDK_UTILS);
        closeButton = findViewById(R.id.push_enrollment__close_button);
        headerText = findViewById(R.id.push_enrollment_header);
        titleText = findViewById(R.id.push_enrollment_title);
        firstPointText = findViewById(R.id.push_enrollment_point_1_text);
        secondPointText = findViewById(R.id.push_enrollment_point_2_text);
        learnMoreText = findViewById(R.id.push_enrollment_learn_more_text);
        sacCheckBox = findViewById(R.id.push_enrollment_sac_checkbox);
        sacGroup = findViewById(R.id.sac_group);
        allowButton = findViewById(R.id.push_enrollment_allow_button);
        denyButton = findViewById(R.id.push_enrollment_deny_button);

        presenter = new PushEnrollmentPresenter(this, sdkUtils);

        // themeViews and the setup methods need the views bound by the findViewById calls above.
        themeViews();
        hideSacIfUnavailable();
        setupCloseButton();
        setupLearnMoreLink();
        setupAllowButton();
        setupDenyButton();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Registered in onCreate because activity result launchers must be registered before
            // the activity is started.
            permissionLauncher = registerForActivityResult(
                    new ActivityResultContracts.RequestPermission(),
                    new ActivityResultCallback<Boolean>() {
                        @Override
                        public void onActivityResult(Boolean isGranted) {
                            // On a refusal nothing happens and the prompt stays open, so the user
                            // can tap Allow again or close it.
                            if (isGranted) {
                                presenter.enroll(true, true, sacCheckBox.isChecked());
                            }
                        }
                    }
            );
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, so any checkbox change the user made before leaving is replaced by
        // the stored SAC setting.
        presenter.loadSacState();
    }

    private void hideSacIfUnavailable() {
        // Hiding the group does not clear the checkbox: enroll still passes
        // sacCheckBox.isChecked(), which loadSacState sets from the stored setting.
        if (!sdkUtils.isSacViaPushAllowed()) {
            sacGroup.setVisibility(View.GONE);
        }
    }

    private void setupAllowButton() {
        allowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: on API 33 without the permission the system prompt is launched; on API
                // 32 the runtime permission does not exist, so enrollment starts at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                } else {
                    presenter.enroll(true, true, sacCheckBox.isChecked());
                }
            }
        });
    }

    private void themeViews() {
        AppColors colors = Theme.getThemeColors(this);
        headerText.setTextColor(ColorParser.getColorFromColorString(colors.contentTextColor));
        titleText.setTextColor(ColorParser.getColorFromColorString(colors.contentTextColor));
        firstPointText.setTextColor(ColorParser.getColorFromColorString(colors.contentTextColor));
        secondPointText.setTextColor(ColorParser.getColorFromColorString(colors.contentTextColor));
        learnMoreText.setTextColor(ColorParser.getColorFromColorString(colors.loginFooterColor));

        denyButton.setTextColor(ColorParser.getColorFromColorString(colors.negativeButtonTextColor));
        ButtonTheme.themeButton(
                this,
                denyButton,
                colors.negativeButtonColor,
                colors.negativeButtonTextColor,
                colors.negativeButtonHighlightColor,
                colors.negativeButtonColor);

        allowButton.setTextColor(ColorParser.getColorFromColorString(colors.submitButtonTextColor));
        ButtonTheme.themeButton(
                this,
                allowButton,
                colors.submitButtonColor,
                colors.submitButtonTextColor,
                colors.submitButtonHighlightColor,
                colors.submitButtonDisabledColor);

        // ColorStateList picks the first state set that matches, and the empty set matches
        // everything, so checked has to come first; checked gives primaryButtonColor, and any
        // other state gives checkboxOff.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{}
        };

        int[] buttonColors = new int[]{
                ColorParser.getColorFromColorString(colors.primaryButtonColor),
                ColorParser.getColorFromColorString(colors.checkboxOff)
        };
        ColorStateList buttonTintList = new ColorStateList(states, buttonColors);

        sacCheckBox.setButtonTintList(buttonTintList);
        sacCheckBox.setTextColor(
                ColorParser.getColorFromColorString(colors.contentTextColor)
        );

    }

    private void setupCloseButton() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes without setResult, so the caller sees the default RESULT_CANCELED.
                close();
            }
        });
    }

    private void setupDenyButton() {
        denyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The presenter only asks for the confirmation dialog; the actual unenroll waits
                // for the positive button.
                presenter.onDeclineClicked();
            }
        });
    }

    private void setupLearnMoreLink() {
        learnMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(
                        new Intent(PushEnrollmentActivity.this, PushEnrollmentLearnMoreActivity.class),
                        ActivityOptions.makeSceneTransitionAnimation(PushEnrollmentActivity.this).toBundle()
                );
            }
        });
    }

    @Override
    public void showDeclineConfirmation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string._t_mob_push_decline_alert_body)
                .setTitle(R.string._t_mob_push_decline_alert_title)
                .setNegativeButton(
                        R.string._t_mob_push_decline_alert_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Cancelling only dismisses the dialog and leaves the prompt open.
                                dialog.cancel();
                            }
                        })
                .setPositiveButton(
                        R.string._t_mob_push_decline_alert_confirm,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // After the service replies, the presenter closes this activity
                                // without setting a result, whether or not the unenroll succeeded.
                                presenter.unenroll();
                            }
                        });

        builder.show();
    }

    @Override
    public void setSacChecked(boolean isChecked) {
        sacCheckBox.setChecked(isChecked);
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    public void finishWithResult(int successStatus, String fcmToken, String deviceName, String errorMessage) {
        Intent returnIntent = new Intent();
        // Callers read the outcome under these four keys.
        returnIntent.putExtra("com.q2.module_interfaces.push.success_status", successStatus);
        returnIntent.putExtra("com.q2.module_interfaces.push.fcm_token", fcmToken);
        returnIntent.putExtra("com.q2.module_interfaces.push.device_nickname", deviceName);
        returnIntent.putExtra("com.q2.module_interfaces.push.error_message", errorMessage);

        // RESULT_OK is set whatever successStatus holds, so callers must read the success_status
        // extra to tell success from failure.
        setResult(RESULT_OK, returnIntent);
        close();
    }

}
