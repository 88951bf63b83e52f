package com.app.q2.modules.push.q2_push_service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.q2.app.core.R;
import com.q2.app.core.modules.MobModuleStore;
import com.q2.app.core.modules.ModuleTypes;
import com.q2.module_interfaces.PushService;
import com.q2.sdk_interfaces.SDKPushUtils;
import com.q2.sdk_interfaces.SdkUtils;

import java.util.UUID;

/**
 * The app's push module. The enrollment (user, nickname, device id, token, SAC flag) is kept in
 * the app's preferences; the token comes from PushTokenSource.
 */
public class Q2PushService implements PushService, SDKPushUtils {
    private static final String KEY_ENROLLED = "push_enrolled";
    private static final String KEY_USER = "push_user_name";
    private static final String KEY_NICKNAME = "push_device_nickname";
    private static final String KEY_TOKEN = "push_fcm_token";
    private static final String KEY_DEVICE_ID = "push_device_id";
    private static final String KEY_ALERTS = "push_alerts_enabled";
    private static final String KEY_BADGING = "push_badging_enabled";
    private static final String KEY_SAC = "push_sac_enabled";

    private final Context context;
    private final SharedPreferences preferences;

    public Q2PushService(Context context) {
        this.context = context.getApplicationContext();
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
    }

    /**
     * The push module the app registered at start, or null before that.
     */
    public static Q2PushService getInstance(SdkUtils sdkUtils) {
        return MobModuleStore.getInstance().getModuleByType(Q2PushService.class, ModuleTypes.PUSH);
    }

    @Override
    public void enroll(String userName, String deviceNickname, boolean isAlertsEnabled, boolean isBadgingEnabled, boolean isSacEnabled, InitListener listener) {
        String nickname = deviceNickname != null ? deviceNickname : preferences.getString(KEY_NICKNAME, Build.MODEL);
        String token = PushTokenSource.getToken(context);
        String deviceId = getPushDeviceID();
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
        }
        preferences.edit()
                .putBoolean(KEY_ENROLLED, true)
                .putString(KEY_USER, userName)
                .putString(KEY_NICKNAME, nickname)
                .putString(KEY_TOKEN, token)
                .putString(KEY_DEVICE_ID, deviceId)
                .putBoolean(KEY_ALERTS, isAlertsEnabled)
                .putBoolean(KEY_BADGING, isBadgingEnabled)
                .putBoolean(KEY_SAC, isSacEnabled)
                .apply();
        listener.onPushInit(0, token, nickname, deviceId, null);
    }

    /**
     * Clears the enrollment; the device id stays, as it names this device.
     */
    @Override
    public void unenroll(UnenrollListener listener) {
        if (!pushIsEnabled()) {
            listener.onUnenrolled(false, context.getString(R.string.push_not_enrolled));
            return;
        }
        preferences.edit()
                .remove(KEY_ENROLLED)
                .remove(KEY_USER)
                .remove(KEY_NICKNAME)
                .remove(KEY_TOKEN)
                .remove(KEY_ALERTS)
                .remove(KEY_BADGING)
                .remove(KEY_SAC)
                .apply();
        listener.onUnenrolled(true, null);
    }

    @Override
    public boolean pushIsEnabled() {
        return preferences.getBoolean(KEY_ENROLLED, false);
    }

    @Override
    public String getDeviceNickname() {
        return preferences.getString(KEY_NICKNAME, null);
    }

    @Override
    public String getFcmToken() {
        return preferences.getString(KEY_TOKEN, null);
    }

    @Override
    public String getPushDeviceID() {
        return preferences.getString(KEY_DEVICE_ID, null);
    }

    @Override
    public boolean isEnabledForSAC() {
        return preferences.getBoolean(KEY_SAC, false);
    }
}
