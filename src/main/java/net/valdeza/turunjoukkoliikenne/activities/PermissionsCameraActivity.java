/*
 * Explains why camera access is needed and asks for it. The continue button calls
 * PaymentSdk.requestPermission; its success callback starts the system request using a code from
 * AppInfo.codesByPermission, and onRequestPermissionsResult maps that code back through
 * permissionsByCode. A grant sets RESULT_OK; a denial with no rationale offers the app settings
 * page. Since the result starts as RESULT_CANCELED, every other exit reports cancel.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import app.binding.CameraPermissionBinding;

import app.common.LocaleUtils;
import app.common.StatusBarHelper;

import app.core.AppInfo;
import app.core.PaymentSdk;

import app.dialog.ConfirmDialogFragment;

import app.model.ApiResponse;

import app.callback.ResponseCallback;

import net.payiq.vilkku.R;

public class PermissionsCameraActivity extends AppCompatActivity {


    /**
     * Both methods return false; failure does nothing, so the screen stays open for another tap.
     */
    private class PermissionRequestCallback implements ResponseCallback {
        @Override
        public boolean onSuccess(ApiResponse response) {
            String permission = response.getPermission();
            // The request code comes from codesByPermission and must match the reverse lookup in
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(PermissionsCameraActivity.this, new String[]{permission}, AppInfo.codesByPermission.get(permission));
            return false;
        }

        @Override
        public boolean onFailure(ApiResponse response) {
            return false;
        }
    }

    private CameraPermissionBinding binding;

    /**
     * Positive closes this screen and opens the app's system details page in a new task so the
     * user can grant the camera there; negative only closes; other buttons are ignored.
     */
    private void onRationaleDialogClick(DialogInterface dialog, int whichButton) {
        if (whichButton == DialogInterface.BUTTON_POSITIVE) {
            finish();
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + this.getPackageName()));
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (whichButton == DialogInterface.BUTTON_NEGATIVE) {
            finish();
        }
    }

    public synchronized void onContinueClick(View clickedView) {
        PaymentSdk.getInstance().requestPermission(this, new PermissionRequestCallback(), Manifest.permission.CAMERA);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = CameraPermissionBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        StatusBarHelper.applyStatusBarColor(this, R.color.statusBarColor);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // default result is 'cancel'
        setResult(RESULT_CANCELED);

        // populate views
        String message = getResources().getString(R.string.permissions_camera);
        String header = getResources().getString(R.string.permissions_header_camera);
        binding.permissionText.setText(message);

        binding.permissionHeader.setText(header);
        // The null check guards a layout without a title view.
        View titleText = binding.appBar.toolbarTitle;
        if (titleText != null) {
            titleText.setVisibility(View.VISIBLE);
            binding.appBar.toolbarTitle.setText(R.string.app_name);
        }

        binding.continueButton.setOnClickListener(view -> onContinueButtonClick(view));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An unknown code maps to null, fails the equals check and leaves the screen unchanged.
        String requestedPermission = AppInfo.permissionsByCode.get(requestCode);

        if (Manifest.permission.CAMERA.equals(requestedPermission)) {
            // The grant array is empty when the request is interrupted; then nothing happens and
            // the user can tap again.
            if (grantResults.length > 0) {
                // When the system would still show a rationale after this answer, the screen just
                // closes with cancel. Otherwise the first result decides: a grant, which also
                // yields no rationale, returns RESULT_OK, and a denial without rationale shows the
                // settings dialog.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, requestedPermission)) {
                    finish();
                } else {
                    switch (grantResults[0]) {
                        case PackageManager.PERMISSION_GRANTED:
                            setResult(RESULT_OK);
                            finish();
                            break;
                        case PackageManager.PERMISSION_DENIED:
                            ConfirmDialogFragment.showWithButtons(getSupportFragmentManager(),
                                    R.string.permissions_camera, R.string.camera_rights_required_scanning_message,
                                    R.string.dlg_common_button_ok, R.string.dlg_common_button_cancel,
                                    (dialog, whichButton) -> onRationaleDialogClick(dialog, whichButton));
                            break;
                    }
                }
            }
        }
    }

    private void onContinueButtonClick(View clickedView) {
        // Passes the continue button itself, the same view the listener received.
        onContinueClick(binding.continueButton);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleUtils.wrapWithCurrentLanguage(newBase));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true shows an empty options menu, since nothing is inflated.
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
