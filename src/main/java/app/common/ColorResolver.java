/*
 * Maps a fixed set of colour names to colour resources, resolved through `ContextCompat` against
 * the given context's theme.
 */
package app.common;

import android.content.Context;

import androidx.core.content.ContextCompat;

import net.payiq.vilkku.R;

/**
 * Resolves color names to color values, 0 for an unknown name.
 */
public class ColorResolver {

    public static int getColorForName( Context context, String colorName ) {
        // Matching is exact and case-sensitive, so `"Red"` falls through to the default. A null
        // name throws `NullPointerException` here, because Java cannot switch on a null String.
        switch( colorName ) {
            case "main":
                return ContextCompat.getColor( context, R.color.app_main_text_tint );
            case "success":
                return ContextCompat.getColor( context, R.color.success );
            case "secondary":
                return ContextCompat.getColor( context, R.color.secondary );
            case "blue":
                return ContextCompat.getColor( context, R.color.blue );
            case "white":
                return ContextCompat.getColor( context, R.color.white );
            case "green":
                return ContextCompat.getColor( context, R.color.green );
            case "black":
                return ContextCompat.getColor( context, R.color.black );
            case "red":
                return ContextCompat.getColor( context, R.color.red );
            case "yellow":
                return ContextCompat.getColor( context, R.color.yellow );
            case "warning":
                return ContextCompat.getColor( context, R.color.warning );
            case "critical":
                return ContextCompat.getColor( context, R.color.critical );
            case "highlight":
                return ContextCompat.getColor( context, R.color.highlight );
        }
        // As an ARGB int, 0 is fully transparent black, so a caller that applies it directly draws
        // nothing.
        return 0x0;
    }

}
