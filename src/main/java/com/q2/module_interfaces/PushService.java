package com.q2.module_interfaces;

/**
 * The push module: enrollment of this device for push notifications.
 */
public interface PushService {
    interface InitListener {
        /**
         * successStatus 0 is success; any other value is a failure described by errorMessage.
         */
        void onPushInit(int successStatus, String fcmToken, String deviceName, String FIDOtoken, String errorMessage);
    }

    interface UnenrollListener {
        void onUnenrolled(boolean isSuccess, String errorMessage);
    }

    void enroll(String userName, String deviceNickname, boolean isAlertsEnabled, boolean isBadgingEnabled, boolean isSacEnabled, InitListener listener);

    void unenroll(UnenrollListener listener);

    boolean pushIsEnabled();

    String getDeviceNickname();

    String getFcmToken();

    String getPushDeviceID();
}
