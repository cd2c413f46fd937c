package app.dialog;

import android.app.Dialog;
import android.os.Build;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;

/** Window styling shared by the full-screen dialogs. */
final class DialogWindowHelper {
   private DialogWindowHelper() {
   }

   /** Transparent, full-size window. */
   static void applyFullscreenWindow(Dialog dialog) {
      Window window = dialog.getWindow();
      if (window == null) {
         return;
      }
      window.setBackgroundDrawableResource(android.R.color.transparent);
      window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
   }

   /** Hides the status bar through the insets controller on API 30 and up, else the fullscreen flag. */
   static void hideStatusBar(Dialog dialog) {
      Window window = dialog.getWindow();
      if (window == null) {
         return;
      }
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
         WindowInsetsController controller = window.getInsetsController();
         if (controller != null) {
            controller.hide(WindowInsets.Type.statusBars());
         }
      } else {
         window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      }
   }
}
