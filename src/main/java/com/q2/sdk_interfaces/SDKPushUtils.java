package com.q2.sdk_interfaces;

/**
 * The stored push settings that module screens read.
 */
public interface SDKPushUtils {
    boolean isEnabledForSAC();

    /**
     * Null when no nickname has been stored.
     */
    String getDeviceNickname();
}
