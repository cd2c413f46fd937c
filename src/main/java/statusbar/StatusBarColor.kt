package statusbar

import android.graphics.Color
import androidx.core.graphics.ColorUtils

/** The status bar colour the web app asks for, and whether its icons are then drawn dark. */
data class StatusBarColor(val color: Int, val isLight: Boolean) {
    companion object {
        /** A colour such as "#00AA55"; null when the web app sent no colour Android reads. */
        fun from(value: String): StatusBarColor? = try {
            val color = Color.parseColor(value)
            StatusBarColor(color, ColorUtils.calculateLuminance(color) > 0.5)
        } catch (e: IllegalArgumentException) {
            null
        }
    }
}
