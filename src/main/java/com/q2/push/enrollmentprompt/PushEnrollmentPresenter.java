/*
 * Passes the prompt's decisions to the Q2PushService instance obtained with sdkUtils and reports
 * the outcomes back to the view. enroll registers this presenter as the InitListener, so
 * onPushInit forwards the service's result to finishWithResult. unenroll closes the view through
 * onUnenrolled, whatever the outcome.
 */
package com.q2.push.enrollmentprompt;

import android.os.Build;

import com.app.q2.modules.push.q2_push_service.Q2PushService;
import com.q2.module_interfaces.PushService;
import com.q2.sdk_interfaces.SdkUtils;

import pushenrollment.EnrollmentPresenter;
import pushenrollment.EnrollmentView;

public class PushEnrollmentPresenter implements EnrollmentPresenter, PushService.InitListener {
    private final EnrollmentView view;
    private final SdkUtils sdkUtils;

    PushEnrollmentPresenter(EnrollmentView view, SdkUtils sdkUtils) {
        this.view = view;
        this.sdkUtils = sdkUtils;
    }

    @Override
    public void loadSacState() {
        view.setSacChecked(
                sdkUtils.getSDKPushUtils().isEnabledForSAC()
        );
    }

    @Override
    public void onDeclineClicked() {
        view.showDeclineConfirmation();
    }

    @Override
    public void enroll(boolean isAlertsEnabled, boolean isBadgingEnabled, boolean isSacEnabled) {
        String deviceName = sdkUtils.getSDKPushUtils().getDeviceNickname();
        // With no stored nickname, the device model string from Build.MODEL is used as the device
        // name.
        if (deviceName == null) {
            deviceName = Build.MODEL;
        }

        Q2PushService.getInstance(sdkUtils).enroll(
                sdkUtils.getCurrentUserName(),
                deviceName,
                isAlertsEnabled,
                isBadgingEnabled,
                isSacEnabled,
                this
        );
    }

    @Override
    public void unenroll() {
        Q2PushService.getInstance(sdkUtils).unenroll((isSuccess, errorMessage) -> onUnenrolled(isSuccess, errorMessage));
    }

    // PushService.InitListener methods
    @Override
    public void onPushInit(int successStatus, String fcmToken, String deviceName, String FIDOtoken, String errorMessage) {
        // FIDOtoken is not passed on; the view receives only the status, token, device name and
        // error message.
        view.finishWithResult(successStatus, fcmToken, deviceName, errorMessage);
    }

    private void onUnenrolled(boolean isSuccess, String errorMessage) {
        // Success and failure both close the view, and isSuccess and errorMessage are not passed
        // back to the caller.
        view.close();
    }
}
