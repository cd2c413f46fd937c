/*
 * Decides, for each URL the embedded web page tries to load, whether it stays in the page or opens
 * in an external browser. It rebuilds the URL from its segments, compares that URL's host with the
 * host of targetUrl, and starts an ACTION_VIEW intent when the two differ.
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

public class ExternalLinkFragment extends WebExternalPageFragment{

    // Links to another host than the target page are opened in an external browser
    @Override
    protected boolean shouldInterceptUrl(String[] params){


        StringBuilder loadingUrl = new StringBuilder();

        for(int i=0;i<params.length;i++){
            loadingUrl.append(params[i]);
            loadingUrl.append("/");
        }

        String requestedDomain = parseHost(loadingUrl.toString());
        String targetDomain = parseHost(this.targetUrl);
        Log.i("requestedDomain", "requestedDomain : "+requestedDomain + " targetDomain : "+  targetDomain);

        // A null target host never matches, so the link opens externally. Parse failures give ""
        // on both sides and so keep the link in the page.
        if(targetDomain != null && targetDomain.equals(requestedDomain)){
            return false;
        }

        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(loadingUrl.toString()));
        startActivity(browserIntent);
        return true;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        enableStrictErrorCheck();
        return view;
    }

    public String parseHost(String url){
        try {
            URI uri = new URI(url);
            return uri.getHost();
        }catch (Exception e){
            Log.e("MapWebFragment", "Error parsing URL ",e);
        }
        // Parse errors yield an empty string, not null.
        return "";
    }

}
