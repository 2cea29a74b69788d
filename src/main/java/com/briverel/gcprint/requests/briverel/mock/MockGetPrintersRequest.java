/*
 * Loads a page of mock printers, mapped by RestTemplate into GetPrintersResponseData, and hands
 * the printers, next-page URL, total count and any error to the listener. On status 200 the fields
 * are copied out and success is set last. Other statuses take the error from the same mapped body,
 * with a fixed fallback.
 */
package com.briverel.gcprint.requests.briverel.mock;

import android.content.Context;
import android.util.Log;

import com.briverel.gcprint.R;
import com.briverel.gcprint.listeners.requests.OnGetPrintersCompletedListener;
import com.briverel.gcprint.model.data.Printer;
import com.briverel.gcprint.model.responses.GetPrintersResponseData;

import java.util.ArrayList;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public class MockGetPrintersRequest extends MockBaseRequest<String, ResponseEntity<GetPrintersResponseData>> {
    private final String TAG = MockGetPrintersRequest.class.getSimpleName();
    private OnGetPrintersCompletedListener listener;

    public MockGetPrintersRequest(Context context, OnGetPrintersCompletedListener listener) {
        super(context, context.getString(R.string.mock_endpoint_get_printers));
        this.listener = listener;
    }

    @Override
    protected ResponseEntity<GetPrintersResponseData> doInBackground(String... params) {
        ResponseEntity<GetPrintersResponseData> entity = null;
        try {
            entity = restTemplate.getForEntity(url, GetPrintersResponseData.class);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        logCall();
        return entity;
    }

    @Override
    protected void onPostExecute(ResponseEntity<GetPrintersResponseData> responseEntity) {
        ArrayList<Printer> printers = null;
        String nextPageUrl = null;
        // These are the defaults for a failed call: a null list, a null next page and a count of
        // 0.
        Integer totalPrintersCount = 0;
        if (responseEntity != null) {
            if (responseEntity.getStatusCode() == HttpStatus.OK) {
                try {
                    GetPrintersResponseData data = responseEntity.getBody();
                    printers = data.getPrinters();
                    nextPageUrl = data.getNextPageUrl();
                    totalPrintersCount = data.getTotalPrintersCount();
                    // Success is set after the copies, so an exception while reading the body,
                    // such as a null body, leaves it false.
                    requestSuccessFlag = true;
                } catch (Exception e) {
                    Log.e(TAG, "Could not process results of request for printers from mock api.");
                }
            } else {
                // Non-200 bodies map to the same class, which carries the error field read here.
                requestError = responseEntity.getBody().getError();
                if (requestError == null) {
                    requestError = "Unable to retrieve mock list of available printers.";
                }
                Log.e(TAG, "Unable to retrieve available printers from mock api.");
            }
        }
        // The listener gets the defaults above whenever the call or the parsing failed.
        listener.onLoadPrintersCompleted(requestSuccessFlag, printers, nextPageUrl, totalPrintersCount, requestError);
    }
}
