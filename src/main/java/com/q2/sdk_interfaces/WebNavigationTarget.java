package com.q2.sdk_interfaces;

import o8.a_2;
import o8.b_2;

public enum WebNavigationTarget {
    UUX,
    OVER_BROWSER,
    EXTERNAL_BROWSER;

    /**
     * Built once from values(); getEntries always returns this same shared instance.
     */
    private static final a_2 $ENTRIES = b_2.a(values());

    public static a_2 getEntries() {
        return $ENTRIES;
    }
}
