/*
 * Loads a file by ID through PaymentSdk and reports progress as integer states in LiveData: 0
 * idle, 1 loading, 2 ready, -1 failure, -2 file without payload. Responses whose first receipt has
 * a payload are kept in a static map shared by every instance and reused while still valid.
 * setDomain clears that map whenever the language domain changes. currentResponse is always
 * assigned before state 2 or -1 is published, so observers can read it in their callback.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.consumer_webview;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.HashMap;

import app.core.PaymentSdk;

import app.callback.ResponseCallback;

import app.model.ReceiptData;
import app.model.ApiResponse;

import app.security.Clock;

public class FileViewModel extends ViewModel {


    private final MutableLiveData<Integer>  state = new MutableLiveData<>();

    public MutableLiveData<Integer> getState()
    {
        // Seeds state 0 on first access so an observer attached at once gets a defined value
        // rather than none.
        if (state.getValue() == null)
        {
            state.setValue(0);
        }
        return state;
    }

    // Caching fle data between views, so they're only retrieved once
    private static final HashMap<String, ApiResponse> fileCache = new HashMap<>();
    private static String lastDomain = "";

    // Current response from the server
    private ApiResponse currentResponse;


    void loadFile(String fileId) {

        // Loading is published first, so the spinner shows before either a cached or a downloaded
        // result arrives.
        state.setValue(1);

        if (fileCache.containsKey(fileId)) {
            // Cached response for this file
            ApiResponse info = fileCache.get(fileId);
            if (info != null)
            {
                boolean sync = false;
                String shownAt = "";
                ArrayList<ReceiptData> receiptDatas = ((ArrayList<ReceiptData>) info.getData());
                if (receiptDatas.size() > 0)
                {
                    ReceiptData receiptData = receiptDatas.get(0);
                    if (receiptData != null )
                    {
                        if ( receiptData.getPayload() != null )
                        {
                            shownAt = receiptData.getShownAt();
                        }
                        // A first receipt with no payload sets sync, which forces a new download.
                        sync = (receiptData.getPayload() == null);
                    }
                }
                //check if time sync is needed
                long diff = Clock.parseUtc(shownAt) - Clock.getInstance().now();
                // diff is positive when shownAt lies ahead of the clock: shownAt ten seconds ahead
                // reuses the entry, ten seconds past drops it. An empty receipt list leaves
                // shownAt empty and sync false, so that entry is reused too.
                if ((diff > 0 || shownAt.isEmpty()) && !sync )
                {
                    // Return this valid file to the user
                    currentResponse = info;
                    state.setValue(2);
                    return;
                }
                else
                {
                    fileCache.remove(fileId);
                }
            }
        }

        PaymentSdk.getInstance().downloadFile(new ResponseCallback() {
            @Override
            public boolean onFailure(ApiResponse response) {
                currentResponse = response;
                state.setValue(-1);
                return false;
            }

            @Override
            public boolean onSuccess(ApiResponse response) {
                currentResponse = response;
                // Only a successful response whose first receipt has a payload is cached; a
                // missing payload gives -2, an empty list or unsuccessful response gives -1.
                if (response.isSuccess()) {
                    ArrayList<ReceiptData> receiptDatas = ((ArrayList<ReceiptData>) response.getData());
                    if (receiptDatas.size() > 0) {
                        ReceiptData receiptData = receiptDatas.get(0);
                        if (receiptData.getPayload() != null) {
                            fileCache.put(fileId, response);
                            state.setValue(2);
                        }
                        else
                        {
                            state.setValue(-2);
                        }

                    } else
                    {
                        state.setValue(-1);
                    }
                } else
                    state.setValue(-1);
                return false;
            }
        }, fileId, "force_skip_cache");
    }

    public void setDomain( String domain)
    {
        // domain must not be null, since equals is called on it.
        if (domain.equals(lastDomain))
        {
            return;
        }
        fileCache.clear();
        lastDomain = domain;
    }


    public ApiResponse getCurrentResponse()
    {
        return currentResponse;
    }

}
