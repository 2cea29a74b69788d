/*
 * Shared base for the mock API calls: each subclass runs one HTTP GET off the UI thread via
 * AsyncTask and reports on the UI thread. The constructor reads the mock base URL and folder from
 * settings, joins them with the subclass endpoint into a fixed URL, and builds the RestTemplate
 * and JSON mapper. Subclasses fetch in doInBackground, call logCall, then set the flag and error
 * in onPostExecute for their listener.
 */
package com.briverel.gcprint.requests.briverel.mock;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.briverel.gcprint.managers.SessionManager;
import com.briverel.gcprint.managers.SettingsManager;

import java.util.Arrays;

import org.springframework.http.MediaType;
import org.springframework.http.client.OkHttpClientHttpRequestFactory;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public abstract class MockBaseRequest<P, R> extends AsyncTask<P, Void, R> {

    /**
     * Both begin as failure with no message; in the shown subclasses, onPostExecute is the only
     * place that changes them.
     */
    protected Boolean requestSuccessFlag = false;
    protected String requestError = null;

    protected SettingsManager settingsManager;
    protected SessionManager sessionManager;

    protected String baseUrl;
    protected String s3Folder;
    protected String endpoint;
    protected String url;
    protected RestTemplate restTemplate;
    protected ObjectMapper objectMapper;

    public MockBaseRequest(final Context context, String endpoint) {
        settingsManager = SettingsManager.getInstance(context);
        sessionManager = SessionManager.getInstance(context);
        baseUrl = settingsManager.getMockApiBaseUrl();
        s3Folder = settingsManager.getMockApiFolder();
        this.endpoint = endpoint;
        // Fixed at construction, so base B, folder F and endpoint E give B/F/E for the whole life
        // of the request.
        url = baseUrl + "/" + s3Folder + "/" + this.endpoint;
        restTemplate = getRestTemplate();
        objectMapper = new ObjectMapper();
    }

    private RestTemplate getRestTemplate() {
        RestTemplate t = new RestTemplate();
        t.getMessageConverters().add(new FormHttpMessageConverter());
        MappingJackson2HttpMessageConverter jsonConverter = new MappingJackson2HttpMessageConverter();
        // Octet-stream is accepted too, so a JSON body sent with that generic type still maps onto
        // response classes.
        jsonConverter.setSupportedMediaTypes(Arrays.asList(
                MediaType.APPLICATION_JSON,
                MediaType.APPLICATION_OCTET_STREAM
        ));
        t.getMessageConverters().add(jsonConverter);
        t.getMessageConverters().add(new StringHttpMessageConverter());
        t.setRequestFactory(new OkHttpClientHttpRequestFactory());
        return t;
    }

    protected void logCall() {
        // Logs only when network-traffic logging is enabled in settings.
        if (settingsManager.getLoggingNetworkTraffic()) {
            Log.i("Mock Request", "Call: " + url);
        }
    }

    @Override
    protected abstract R doInBackground(P... params);

    @Override
    protected abstract void onPostExecute(R responseEntity);
}
