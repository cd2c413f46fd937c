/*
 * Decides which location and activity-recognition permissions this build requires from the
 * BuildManager flags, and reports which of them the application has not been granted.
 * getMissingPermissions filters the required list, and hasAllPermissions is true only when nothing
 * is missing.
 */
package monitor

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import build.BuildManager

class PermissionManager(private val application: Application, private val buildManager: BuildManager) {

    fun getMissingPermissions(): List<String> = getRequiredPermissions().filter(::isPermissionMissing)

    fun getRequiredPermissions(): List<String> = when {
        // Checked in order: when the coarse flag is set, the full list is used even if the
        // background flag is also set.
        buildManager.needsCoarseLocationPermission() -> getAllPermissions()
        buildManager.needsBackgroundLocationPermission() -> getBackgroundPermissions()
        else -> getFinePermissions()
    }

    private fun getFinePermissions(): List<String> {
        return listOf(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    private fun getBackgroundPermissions(): List<String> {
        return listOf(
            Manifest.permission.ACTIVITY_RECOGNITION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION
        )
    }

    private fun getAllPermissions(): List<String> {
        return listOf(
            Manifest.permission.ACTIVITY_RECOGNITION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION
        )
    }

    /**
     * A permission counts as missing only when its check returns PERMISSION_DENIED.
     */
    private fun isPermissionMissing(permission: String) =
        ContextCompat.checkSelfPermission(
            application,
            permission
        ) == PackageManager.PERMISSION_DENIED

    fun hasAllPermissions() = getMissingPermissions().isEmpty()

}
