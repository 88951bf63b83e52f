package com.pridalia.dps.mobile.sdk.bridge.view

/**
 * A bridge page embedded in its host's layout rather than shown as a popup: dismissPopup leaves it in place.
 */
interface BridgeView
