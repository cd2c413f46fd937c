package views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultRegistry;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;

import net.payiq.vilkku.R;

/**
 * The Google sign-in button of the login choice page and the PIN change's password page. A tap
 * opens Google's sign-in page through the given result registry; the account it signs in, or null
 * when sign-in failed, goes to the listener.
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

    /** Builds the sign-in client (email and ID token asked for) and shows the sign-in button. */
    public void initialize() {
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(getContext().getString(R.string.google_server_client_id))
                .build();
        GoogleSignInClient client = GoogleSignIn.getClient(getContext(), options);
        ActivityResultLauncher<Intent> launcher = resultRegistry.register("GoogleSignInView",
                new ActivityResultContracts.StartActivityForResult(), result -> {
                    Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(result.getData());
                    deliver(task.isSuccessful() ? task.getResult() : null);
                });
        Button button = new Button(getContext());
        button.setText(R.string.login_btn_google);
        button.setOnClickListener(v -> launcher.launch(client.getSignInIntent()));
        removeAllViews();
        addView(button, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Hands a sign-in result to the listener. */
    private void deliver(GoogleSignInAccount account) {
        if (listener != null) {
            listener.onComplete(account);
        }
    }
}
