/*
 * Hands only an Enter key-down to the subclass's onEnterPressed and consumes it; the matching
 * key-up and every other key return false and pass through.
 */
package app.common;

import android.view.KeyEvent;
import android.view.View;

public abstract class EnterKeyListener implements View.OnKeyListener {
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                (keyCode == KeyEvent.KEYCODE_ENTER)) {

            onEnterPressed(v);

            return true;
        }
        return false;
    }

    public abstract void onEnterPressed(View v);
}
