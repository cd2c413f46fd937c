package com.zenrania.sdk.view

import android.util.Log
import com.zenrania.sdk.app.Changers
import com.google.gson.Gson

internal fun startSolvaRenCheck() {
    with(Changers) {
        val gson = Gson()
        Log.e("TAG", "SolvaRen  ${gson.toJson(sharedPrefs.solvaRenToken)}")
        // Tracking starts only when a non-blank SolvaRen access token is stored.
        if (!sharedPrefs.solvaRenToken.accessToken.isBlank())
            startTracking()
    }
}
