package com.q2.module_interfaces

enum class BiometricsState {
    ON,
    OFF,
    /** The device has no biometric hardware. */
    N_A,
    DIFFERENT_USER_ENABLED,
    /** The device can do biometrics but none are enrolled in the system settings. */
    SYSTEM_ENROLLMENT_NEEDED,
}
