/*
 * Suspending helper that re-runs user authentication through Changers.pusherAuthenticateUser.
 */
package com.zenrania.sdk.view

import com.zenrania.sdk.app.Changers

internal suspend fun ChangersView.restartSolvaRenAuthentication() {
    Changers.pusherAuthenticateUser()
}
