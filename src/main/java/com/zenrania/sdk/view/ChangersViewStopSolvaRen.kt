package com.zenrania.sdk.view

import com.zenrania.sdk.app.Changers

/**
 * Delegates to Changers.stopTracking, with no token check, unlike startSolvaRenCheck.
 */
internal fun stopSolvaRenAction() {
    Changers.stopTracking()
}
