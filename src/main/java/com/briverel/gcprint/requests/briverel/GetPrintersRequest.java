/*
 * Loads one page of printers for an account. One constructor fills the account id into a URL
 * template. The other takes any URL directly, such as the next-page URL returned by an earlier
 * response. On 200 it reads the printers, next-page URL and total count from
 * GetPrintersResponseData and reports success. On other statuses it takes the error text from the
 * same body type.
 */
package com.briverel.gcprint.requests.briverel;

import android.content.Context;
import android.util.Log;

import com.briverel.gcprint.R;
import com.briverel.gcprint.listeners.requests.OnGetPrintersCompletedListener;
import com.briverel.gcprint.model.data.Printer;
import com.briverel.gcprint.model.responses.GetPrintersResponseData;

import java.util.ArrayList;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

public class GetPrintersRequest extends BaseRequest<String, ResponseEntity<GetPrintersResponseData>>{

    private final String TAG = GetPrintersRequest.class.getSimpleName();
    private OnGetPrintersCompletedListener listener;
    private String token;

    public GetPrintersRequest(Context context, OnGetPrintersCompletedListener listener, long accountId, String token) {
        super(context, context.getString(R.string.url_get_printers)
                .replace(":accountId", Long.toString(accountId)));
        this.listener = listener;
        this.token = token;
    }

    /**
     * The URL goes through BaseRequest's resolution, so an absolute next-page URL is used
     * unchanged and a relative one gets the server base.
     */
    public GetPrintersRequest(Context context, OnGetPrintersCompletedListener listener, String token, String url) {
        super(context, url);
        this.listener = listener;
        this.token = token;
    }

    @Override
    protected ResponseEntity<GetPrintersResponseData> doInBackground(String... strings) {

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set(HttpHeaders.USER_AGENT, USER_AGENT);
        headers.add(context.getString(R.string.header_api_token), this.token);

        HttpEntity<?> requestEntity = new HttpEntity<>(null, headers);

        ResponseEntity<GetPrintersResponseData> response = null;
        try {
            response = restTemplate.exchange(url, HttpMethod.GET, requestEntity, GetPrintersResponseData.class);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

        logCall(response);

        return response;
    }

    @Override
    protected void onPostExecute(ResponseEntity<GetPrintersResponseData> response) {

        ArrayList<Printer> printersArray = null;
        String nextPageRef = null;
        // Starts at 0, so every failure path reports a total of 0 along with a null list and page
        // reference.
        Integer totalPrintersCount = 0;
        if (response != null) {
            if (response.getStatusCode() == HttpStatus.OK) {
                // The catch-all also covers reading a null body, leaving the flag false.
                try {
                    GetPrintersResponseData printerListData = response.getBody();
                    printersArray = printerListData.getPrinters();
                    nextPageRef = printerListData.getNextPageUrl();
                    totalPrintersCount = printerListData.getTotalPrintersCount();
                    // Set only once the body has been read, so a missing body is a failure.
                    requestSuccessFlag = true;
                } catch (Exception e) {
                    // Logs the session's company account id, which may differ from the account id
                    // put into the URL.
                    Log.e(TAG, "Could not process results of request for printers for account " + sessionManager.getCompanyAccountId());
                }
            } else {
                // Non-200 bodies are deserialized into GetPrintersResponseData as well, and the
                // error text is taken from its error field.
                requestError = response.getBody().getError();
                Log.e(TAG, "Unable to retrieve available printers for account " + sessionManager.getCompanyAccountId());
            }
        }

        // Always called; the listener must be non-null.
        listener.onLoadPrintersCompleted(requestSuccessFlag, printersArray, nextPageRef, totalPrintersCount, requestError);
    }
}
