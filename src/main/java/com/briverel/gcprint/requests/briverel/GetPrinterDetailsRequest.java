/*
 * Fetches the details of one printer, with account and printer ids filled into a URL template.
 * Jackson deserializes the body straight into GetPrinterDetailsResponseData. Success means a 200
 * status, and the body goes to the listener whatever the status.
 */
package com.briverel.gcprint.requests.briverel;

import android.content.Context;
import android.util.Log;

import com.briverel.gcprint.R;
import com.briverel.gcprint.listeners.requests.OnGetPrinterDetailsListener;
import com.briverel.gcprint.model.responses.GetPrinterDetailsResponseData;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

public class GetPrinterDetailsRequest extends BaseRequest<String, ResponseEntity<GetPrinterDetailsResponseData>> {

    private final String TAG = GetPrinterDetailsRequest.class.getSimpleName();
    private String accountId;
    private String printerId;
    private OnGetPrinterDetailsListener listener;
    private String token;

    public GetPrinterDetailsRequest(Context context, OnGetPrinterDetailsListener listener, long accountId, String printerId, String token) {
        super(context, context.getString(R.string.url_get_printer_details)
                .replace(":accountId", Long.toString(accountId))
                .replace(":printerId", printerId));
        this.listener = listener;
        this.token = token;
        this.accountId = Long.toString(accountId);
        this.printerId = printerId;
    }

    @Override
    protected ResponseEntity<GetPrinterDetailsResponseData> doInBackground(String... strings) {

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set(HttpHeaders.USER_AGENT, USER_AGENT);
        headers.add(context.getString(R.string.header_api_token), this.token);

        HttpEntity<?> requestEntity = new HttpEntity<>(null, headers);

        ResponseEntity<GetPrinterDetailsResponseData> response = null;
        try {
            // Deserialization happens inside exchange, so a body that does not match the class
            // throws, is caught below, and leaves response null.
            response = restTemplate.exchange(url, HttpMethod.GET, requestEntity, GetPrinterDetailsResponseData.class);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

        logCall(response);

        return response;
    }

    @Override
    protected void onPostExecute(ResponseEntity<GetPrinterDetailsResponseData> response) {

          if (response != null) {
            if (response.getStatusCode() == HttpStatus.OK) {
                // requestError is never set in this class, and the listener callback does not take
                // an error.
                requestSuccessFlag = true;
            } else {
                Log.e(TAG, "Unable to retrieve printer details for account " + accountId + " and printer " + printerId);
            }
        }

        // On a non-200 status the parsed body is still passed, so listeners should check the flag
        // before using the data.
        listener.onGetPrinterDetailsCompleted(requestSuccessFlag, (response != null) ? response.getBody() : null);
    }
}
