/*
 * Resets the stored tracker status: last event and last transmission to "n/a", and refresh time to
 * 0.
 */
package com.zenrania.sdk.view

import com.zenrania.sdk.app.Changers

private val RestartSolvaRenAction: () -> Unit = {
    Changers.sharedPrefs.lastEvent = "n/a"
    Changers.sharedPrefs.lastTrasmitted = "n/a"
    Changers.sharedPrefs.lastRefreshed = 0
}
