package app.core;

import android.content.Context;

/**
 * Keeps the application context for the facade.
 */
class ContextHolder {

    private Context context;

    synchronized void set(Context context) {
        this.context = context.getApplicationContext();
    }

    synchronized Context get() {
        return context;
    }
}
