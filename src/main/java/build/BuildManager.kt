package build

import android.os.Build

/** What the platform version asks of the tracker. */
class BuildManager {
    fun isAtLeastS(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S

    /** From Android 12 fine location is granted only together with coarse location. */
    fun needsCoarseLocationPermission(): Boolean = isAtLeastS()

    fun needsBackgroundLocationPermission(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
}
