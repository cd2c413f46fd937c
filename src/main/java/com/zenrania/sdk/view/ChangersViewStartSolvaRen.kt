package com.zenrania.sdk.view

import android.util.Log
import com.zenrania.sdk.app.Changers

internal fun startSolvaRenCheck() {
    with(Changers) {
        Log.e("TAG", "SolvaRen  token stored: ${sharedPrefs.solvaRenToken.accessToken.isNotBlank()}")
        // Tracking starts only when a non-blank SolvaRen access token is stored.
        if (!sharedPrefs.solvaRenToken.accessToken.isBlank())
            startTracking()
    }
}
