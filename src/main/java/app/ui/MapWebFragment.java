/*
 * Web page fragment for a map page that keeps navigation to the target URL's host inside the view
 * and hands other URLs to an external app through an ACTION_VIEW intent. After the page reports
 * load state 3 and the target URL contains "digitransit", a style rule is injected to hide
 * elements with the class logo. The first time the fragment becomes visible with the
 * SHOW_MAP_WARNING flag on, a confirm dialog is shown; the static flag keeps it from showing again
 * in the same process.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.net.URI;

import net.payiq.vilkku.R;

import app.config.FeatureFlags;
import app.dialog.ConfirmDialogFragment;

public class MapWebFragment extends WebExternalPageFragment {

    /**
     * Static, so it is shared by every instance and, once set, stays set until the process ends.
     */
    private static boolean warningShown = false;

    @Override
    protected boolean shouldInterceptUrl(String[] urlParts) {
        StringBuilder sb = new StringBuilder();
        for (String s : urlParts) {
            sb.append(s);
            sb.append("/");
        }
        String url = sb.toString();
        String requestedDomain = getHostFromUrl(url);
        String targetDomain = getHostFromUrl(targetUrl);

        // A null target host never matches, so every request then goes outside; a host that fails
        // to parse is "", which matches only a target that also failed to parse.
        if (targetDomain != null && targetDomain.equals(requestedDomain)) {
            return false;
        }

        // Any other host is opened by an external app, and true tells the caller the request was
        // handled here.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));

        startActivity(intent);

        return true;
    }

    @Override
    public void onVisibilityChanged(boolean wasVisible) {
        super.onVisibilityChanged(wasVisible);

        if (wasVisible && !warningShown && FeatureFlags.getInstance()
                .isEnabled("SHOW_MAP_WARNING")) {
            warningShown = true;
            ConfirmDialogFragment.showResources(
                    getParentFragmentManager(), R.string.moving_to_route_quide_service, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        enableStrictErrorCheck();

        setLoadListener(new LoadStateListener() {
            @Override
            public void onLoadStateChanged(int loadState) {
                // Exceptions from the script step, including a null targetUrl, are logged instead
                // of reaching the web view's callback.
                try {
                    if (loadState == 3
                            && targetUrl.contains("digitransit")) {
                        // Hide the page logo once loading has finished
                        String iframeScript
                                = "var styleEl = document.createElement('style'), styleSheet;\n"
                                + "            document.head.appendChild(styleEl);\n"
                                + "            styleSheet = styleEl.sheet;\n"
                                + "            styleSheet.insertRule('.logo { display:none; max-width:0px; max-height:0px; }', 0);";
                        callJavaScript(iframeScript);
                    }
                } catch (Exception e) {
                    Log.e("MapWebFragment", "Exception with javascript", e);
                }
            }

            @Override
            public void onResumed() {
            }
        });

        return view;
    }

    /**
     * Returns the URI's host, null when the URI has no host part (as with "mailto:x"), or "" when
     * the string is not a valid URI.
     */
    public String getHostFromUrl(String url) {
        try {
            URI hostUri = new URI(url);
            return hostUri.getHost();
        } catch (Exception e) {
            Log.e("MapWebFragment", "Error parsing URL ", e);
            return "";
        }
    }
}
