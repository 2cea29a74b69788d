/*
 * Base class for the app's HTTP calls, each run as an AsyncTask. The constructor resolves the
 * target URL: an absolute URL is kept, and a relative path gets the server address for the
 * configured API environment in front of it. It then builds a RestTemplate that uses OkHttp, a
 * read timeout from resources and a custom error handler. Subclasses send the request in
 * doInBackground on a worker thread. They turn the ResponseEntity into requestSuccessFlag and
 * requestError in onPostExecute on the main thread, then report them to a listener. logCall prints
 * response bodies only when the network-traffic logging setting is on.
 */
package com.briverel.gcprint.requests.briverel;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.briverel.gcprint.R;
import com.briverel.gcprint.managers.SessionManager;
import com.briverel.gcprint.managers.SettingsManager;
import com.briverel.gcprint.utils.GCResponseErrorHandler;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;

import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.OkHttp3ClientHttpRequestFactory;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.ResourceHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public abstract class BaseRequest<P, Result> extends AsyncTask<P, Void, Result> {

    /**
     * Sent as the User-Agent header by every subclass shown.
     */
    protected final String USER_AGENT = "GCPrintAndroid/2.0";

    protected ObjectMapper objectMapper;
    protected RestTemplate restTemplate;
    protected SettingsManager settingsManager;
    protected SessionManager sessionManager;
    protected Context context;
    protected String url;

    /**
     * Both start as failure with no message. A subclass's onPostExecute changes them for its one
     * run, so a null response is reported as false with a null error.
     */
    protected Boolean requestSuccessFlag = false;
    protected String requestError = null;

    public BaseRequest(Context context, String url) {
        // Determine if URL is valid absolute URL
        boolean isAbsoluteURI = true;
        try {
            URI uri = new URI(url);
            isAbsoluteURI = uri.isAbsolute();
        } catch (URISyntaxException e) {}

        // context and settingsManager must be set before this.url and restTemplate, because
        // getBaseServerUrl reads settingsManager and getHttpRequestFactory reads context.
        this.context = context;
        this.sessionManager = SessionManager.getInstance(context);
        this.settingsManager = SettingsManager.getInstance(context);

        // If URL is absolute, use as-is. Else, prepend the base server URL to our relative
        // path.
        this.url = (isAbsoluteURI) ? url : getBaseServerUrl() + url;
        // Each request instance builds its own RestTemplate and ObjectMapper.
        this.restTemplate = getRestTemplate();
        this.objectMapper = new ObjectMapper();
    }

    private RestTemplate getRestTemplate() {

        RestTemplate restTemplate = new RestTemplate();

        // These converters are appended to the template's existing list rather than replacing it.
        restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
        MappingJackson2HttpMessageConverter mappingJackson2HttpMessageConverter = new MappingJackson2HttpMessageConverter();
        // Also accepting application/octet-stream lets JSON served under that type still
        // deserialize into response classes.
        mappingJackson2HttpMessageConverter.setSupportedMediaTypes(Arrays.asList(MediaType.APPLICATION_JSON,
                MediaType.APPLICATION_OCTET_STREAM));
        restTemplate.getMessageConverters().add(mappingJackson2HttpMessageConverter);
        restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
        ResourceHttpMessageConverter resourceHttpMessageConverter = new ResourceHttpMessageConverter();
        // Used when a subclass asks for Resource.class, as the image requests do, so JPEG,
        // octet-stream and JSON bodies can all arrive as a Resource.
        resourceHttpMessageConverter.setSupportedMediaTypes(Arrays.asList(MediaType.APPLICATION_OCTET_STREAM, MediaType.IMAGE_JPEG, MediaType.APPLICATION_JSON));
        restTemplate.getMessageConverters().add(resourceHttpMessageConverter);

        restTemplate.setRequestFactory(getHttpRequestFactory());

        // Error-status handling is left to GCResponseErrorHandler. Subclasses wrap exchange in a
        // catch-all, so any exception it throws becomes a null response.
        GCResponseErrorHandler gcResponseErrorHandler = new GCResponseErrorHandler();
        restTemplate.setErrorHandler(gcResponseErrorHandler);

        return restTemplate;
    }

    @NonNull
    private OkHttp3ClientHttpRequestFactory getHttpRequestFactory() {
        // create an instance of OkHttp3ClientHttpRequestFactory
        OkHttp3ClientHttpRequestFactory requestFactory = new OkHttp3ClientHttpRequestFactory();
        // Only the read timeout is set, in milliseconds, from the config_requestTimeoutMs
        // resource.
        requestFactory.setReadTimeout(context.getResources().getInteger(R.integer.config_requestTimeoutMs));
        return requestFactory;
    }

    protected abstract Result doInBackground(P... params);

    protected abstract void onPostExecute(Result result);

    /**
     * Does nothing for a null response or when logging is off. A ByteArrayResource body is logged
     * by its type name only, and any other body is pretty-printed through Gson, so a String body
     * appears as a quoted JSON string.
     */
    protected void logCall(ResponseEntity result) {

        if (result != null && settingsManager.getLoggingNetworkTraffic()) {

            String bodyString;

            if (result.getBody() instanceof ByteArrayResource) {
                bodyString = "ByteArrayResource";
            } else {
                Gson gson = new GsonBuilder().setPrettyPrinting().create();
                bodyString = gson.toJson(result.getBody());
            }

            Log.i("Request", "Call: " + url + " returned:\n" + bodyString);
        }
    }

    /**
     * Debug uses the debug server stored in settings, while Production and Test come from string
     * resources. Any other environment value falls back to the production server.
     */
    private String getBaseServerUrl() {
        // Pick the server address for the current API environment.
        String baseURL;
        switch (settingsManager.getAPIServerEnv()) {
            case Debug:
                baseURL = settingsManager.getDebugServer();
                break;
            case Production:
                baseURL = context.getString(R.string.prod_server);
                break;
            case Test:
                baseURL = context.getString(R.string.test_server);
                break;
            default:
                baseURL = context.getString(R.string.prod_server);
                break;
        }

        return baseURL;
    }

    /**
     * Returns the resolved URL, with the base prefix already applied for relative paths.
     */
    public String getUrl() {
        return this.url;
    }

}
