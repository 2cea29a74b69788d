/*
 * Pauses a whole printer by POSTing an empty body to a URL built from the account and printer ids,
 * authenticated by the API token. doInBackground returns the response, or null if the exchange
 * threw. onPostExecute sets success only on an exact 200. Otherwise it extracts the error text
 * from the JSON body, defaulting to a message naming the printer when that field is missing. The
 * optional listener then receives the flag and the message.
 */
package com.briverel.gcprint.requests.briverel;

import android.content.Context;
import android.util.Log;

import com.briverel.gcprint.R;
import com.briverel.gcprint.listeners.requests.OnPausePrinterCompletedListener;
import com.briverel.gcprint.model.responses.BaseResponseData;

import java.io.IOException;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public class PausePrinterRequest extends BaseRequest<String, ResponseEntity<String>> {
    private final String TAG = PausePrinterRequest.class.getSimpleName();

    private OnPausePrinterCompletedListener listener;
    private String accountId;
    private String printerId;
    private String token;

    public PausePrinterRequest(Context context, OnPausePrinterCompletedListener listener, long accountId, String printerId, String token) {
        // Every ":accountId" and ":printerId" in the template is replaced; for example, accountId
        // 7 and printerId "abc" put "7" and "abc" in their places. A null printerId throws in
        // replace.
        super(context, context.getString(R.string.url_pause_printer).replace(":accountId", Long.toString(accountId))
                .replace(":printerId", printerId));

        this.accountId = Long.toString(accountId);
        this.printerId = printerId;
        this.listener = listener;
        this.token = token;
    }

    @Override
    protected ResponseEntity<String> doInBackground(String... args) {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.set(HttpHeaders.USER_AGENT, "GCPrintAndroid/2.0");
        httpHeaders.add(context.getString(R.string.header_api_token), token);

        ResponseEntity<String> response = null;
        // No body is sent; the printer is identified through the URL.
        HttpEntity<?> entity = new HttpEntity<Object>(null, httpHeaders);

        try {
            response = restTemplate.exchange(url, HttpMethod.POST, entity, String.class);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        logCall(response);

        return response;
    }

    @Override
    protected void onPostExecute(ResponseEntity<String> response) {
        if (response != null) {
            if (response.getStatusCode() == HttpStatus.OK) {
                requestSuccessFlag = true;
            } else {
                BaseResponseData error;
                try {
                    error = objectMapper.readValue(response.getBody(), BaseResponseData.class);
                    requestError = error.getError();
                    // A parsed body with no error field gets a default message naming the printer.
                    if (requestError == null)
                        requestError = "Unable to pause printer " + printerId;
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
                Log.e(TAG, "Problem pausing printer " + requestError);
            }
        }

        // With a null response, neither branch runs, so the listener sees the flag and error as
        // they were.
        if (listener != null)
            listener.onPausePrinterCompleted(requestSuccessFlag, requestError);
    }
}
