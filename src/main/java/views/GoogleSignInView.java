package views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.activity.result.ActivityResultRegistry;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * The place of the Google sign-in button on the login choice page. Google sign-in needs Google
 * Play services, which this build does not run, so the view stays a plain, empty view: it keeps
 * the listener and registry it is given, and only {@link #deliver} reports an account.
 */
public class GoogleSignInView extends FrameLayout {

    /** Receives the signed-in account, or null when sign-in failed. */
    public interface OnGoogleSignInCompleteListener {
        void onComplete(GoogleSignInAccount account);
    }

    private OnGoogleSignInCompleteListener listener;
    private ActivityResultRegistry resultRegistry;

    public GoogleSignInView(Context context) {
        super(context);
    }

    public GoogleSignInView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GoogleSignInView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnGoogleSignInCompleteListener(OnGoogleSignInCompleteListener listener) {
        this.listener = listener;
    }

    public void setResultRegistry(ActivityResultRegistry registry) {
        this.resultRegistry = registry;
    }

    public ActivityResultRegistry getResultRegistry() {
        return resultRegistry;
    }

    /** Nothing to set up without Google Play services. */
    public void initialize() {
    }

    /** Hands a sign-in result to the listener. */
    public void deliver(GoogleSignInAccount account) {
        if (listener != null) {
            listener.onComplete(account);
        }
    }
}
