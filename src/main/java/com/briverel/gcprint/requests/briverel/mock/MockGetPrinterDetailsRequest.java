/*
 * Loads mock printer details, letting RestTemplate map the JSON body straight onto
 * GetPrinterDetailsResponseData, and passes the success flag with that body to the listener. Only
 * status 200 counts as success, and no error message is produced.
 */
package com.briverel.gcprint.requests.briverel.mock;

import android.content.Context;
import android.util.Log;

import com.briverel.gcprint.R;
import com.briverel.gcprint.listeners.requests.OnGetPrinterDetailsListener;
import com.briverel.gcprint.model.responses.GetPrinterDetailsResponseData;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public class MockGetPrinterDetailsRequest extends MockBaseRequest<String, ResponseEntity<GetPrinterDetailsResponseData>> {
    private final String TAG = MockGetPrinterDetailsRequest.class.getSimpleName();
    private OnGetPrinterDetailsListener listener;

    public MockGetPrinterDetailsRequest(Context context, OnGetPrinterDetailsListener listener) {
        super(context, context.getString(R.string.mock_endpoint_get_printer_details));
        this.listener = listener;
    }

    @Override
    protected ResponseEntity<GetPrinterDetailsResponseData> doInBackground(String... params) {
        ResponseEntity<GetPrinterDetailsResponseData> entity = null;
        try {
            // Any exception, including a body that does not map, is logged and yields null.
            entity = restTemplate.getForEntity(url, GetPrinterDetailsResponseData.class);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        logCall();
        return entity;
    }

    @Override
    protected void onPostExecute(ResponseEntity<GetPrinterDetailsResponseData> responseEntity) {
        if (responseEntity != null) {
            if (responseEntity.getStatusCode() == HttpStatus.OK) {
                requestSuccessFlag = true;
            } else {
                Log.e(TAG, "Unable to retrieve printer details from mock api.");
            }
        }
        // The body is passed even when the status is not 200, so the listener must check the flag;
        // a null entity gives a null body. The listener is not null-checked.
        listener.onGetPrinterDetailsCompleted(requestSuccessFlag,
                responseEntity != null ? responseEntity.getBody() : null);
    }
}
