/*
 * FRONT and BACK, with an EnumEntries list built once from values() and returned by getEntries.
 */
package com.q2.sdk_interfaces.rdc;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum CheckSide {
    FRONT,
    BACK;

    private static final EnumEntries<CheckSide> ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<CheckSide> getEntries() {
        return ENTRIES;
    }
}
