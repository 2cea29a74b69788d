/*
 * Reads and writes app settings, mostly debug options, in the app's default SharedPreferences
 * through one lazily created shared instance. Key names are not literals; the inner Keys class
 * resolves them from string resources once, in the constructor, and every typed getter and setter
 * looks its key up there. String settings go through getStringData and setStringData, which
 * default to null, and flags go through getBooleanData and setBooleanData, which default to false.
 * getAPIServerEnv turns the stored environment name into a ServerEnvironment and falls back to
 * Production. Callers can also reach the raw preferences and the resolved keys directly.
 */
package com.briverel.gcprint.managers;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.briverel.gcprint.R;
import com.briverel.gcprint.model.enums.ServerEnvironment;

public class SettingsManager {

    private static SettingsManager instance;
    private static Context context;
    private SharedPreferences prefs;
    private Keys keys;
    private static final String TAG = SettingsManager.class.getSimpleName();

    /**
     * The Context given on the first call decides both the preferences and the resolved key names;
     * contexts passed on later calls are ignored.
     */
    public static SettingsManager getInstance(Context context){
        if(instance == null){
            instance = new SettingsManager(context);
        }
        return instance;
    }
    private SettingsManager(Context instanceContext){
        context = instanceContext;
        // Uses the app-wide default preferences file rather than a named one; this is the same
        // file androidx.preference writes to by default.
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Key strings are resolved once here, because reading string resources needs a Context.
        keys = new Keys(instanceContext);
    }



    /**
     * Returns the single Keys object built in the constructor, so callers use the same resolved
     * key names as this class.
     */
    public Keys getKeys() {
        return this.keys;
    }

    /**
     * Direct access to the underlying preferences; writes made through it skip the typed setters
     * but land in the same file and keys.
     */
    public SharedPreferences getPreferences(){
        return this.prefs;
    }

    /**
     * Reads false until set, because getBooleanData falls back to false.
     */
    public boolean getLoggingNetworkTraffic(){
        return this.getBooleanData(keys.DEBUG_LOG_NETWORK_TRAFFIC_KEY);
    }
    public void setLoggingNetworkTraffic(boolean value){
        this.setBooleanData(keys.DEBUG_LOG_NETWORK_TRAFFIC_KEY, value);
    }

    public boolean getDebugSettingsEnabled(){
        // Reads false until set, like every flag stored here.
        return this.getBooleanData(keys.DEBUG_SETTINGS_ENABLED_KEY);
    }
    public void setDebugSettingsEnabled(boolean value){
        this.setBooleanData(keys.DEBUG_SETTINGS_ENABLED_KEY, value);
    }

    /**
     * Matching is exact and case-sensitive: "Debug" gives Debug and "Test" gives Test. Any other
     * text, such as "debug" or "Prod", gives Production.
     */
    public ServerEnvironment getAPIServerEnv(){
        String value = this.getStringData(keys.DEBUG_API_SERVER_ENV_KEY);
        if(value != null){
            if(value.equals("Debug")){
                return ServerEnvironment.Debug;
            }
            else if(value.equals("Test")) {
                return ServerEnvironment.Test;
            }
            else{
                return ServerEnvironment.Production;
            }
        }
        // Reached when no environment has been stored, so a fresh install uses Production.
        return ServerEnvironment.Production;
    }
    /**
     * Takes the raw string rather than the enum; only the exact names "Debug" and "Test" change
     * what getAPIServerEnv returns.
     */
    public void setAPIServerEnv(String value){
        this.setStringData(keys.DEBUG_API_SERVER_ENV_KEY, value);
    }

    public String getDebugServer(){
        // Returns null when no debug server has been stored, since getStringData falls back to
        // null.
        return this.getStringData(keys.DEBUG_API_SERVER_DEBUG_SERVER_KEY);
    }
    public void setDebugServer(String value){
        this.setStringData(keys.DEBUG_API_SERVER_DEBUG_SERVER_KEY, value);
    }

    public String getMockApiBaseUrl(){
        // Null until set; no default base URL is supplied here.
        return this.getStringData(keys.DEBUG_MOCKAPI_BASE_URL_KEY);
    }
    public void setMockApiBaseUrl(String value){
        this.setStringData(keys.DEBUG_MOCKAPI_BASE_URL_KEY, value);
    }

    public String getMockApiFolder(){
        // Null until set, like the other string settings.
        return this.getStringData(keys.DEBUG_MOCKAPI_FOLDER);
    }
    public void setMockApiFolder(String value){
        this.setStringData(keys.DEBUG_MOCKAPI_FOLDER, value);
    }

    //POST /sessions
    public Boolean getMockEndpointPostSessionsEnabled(){
        // Declared as Boolean but never null here, because the lookup falls back to false.
        return this.getBooleanData(keys.DEBUG_MOCKAPI_ENDPOINT_POST_SESSIONS_ENABLED_KEY);
    }
    public void setMockEndpointPostSessionsEnabled(Boolean value){
        // The Boolean is unboxed for putBoolean, so callers must pass a non-null value.
        this.setBooleanData(keys.DEBUG_MOCKAPI_ENDPOINT_POST_SESSIONS_ENABLED_KEY, value);
    }

    //DELETE /sessions
    public Boolean getMockEndpointDeleteSessionsEnabled(){
        // Each mock endpoint flag has its own key, so enabling one leaves the others unchanged.
        return this.getBooleanData(keys.DEBUG_MOCKAPI_ENDPOINT_DELETE_SESSIONS_ENABLED_KEY);
    }
    public void setMockEndpointDeleteSessionsEnabled(Boolean value){
        this.setBooleanData(keys.DEBUG_MOCKAPI_ENDPOINT_DELETE_SESSIONS_ENABLED_KEY, value);
    }

    //GET /sessions/me
    public Boolean getMockEndpointGetSessionsMeEnabled(){
        return this.getBooleanData(keys.DEBUG_MOCKAPI_ENDPOINT_GET_SESSIONS_ME_ENABLED_KEY);
    }
    public void setMockEndpointGetSessionsMeEnabled(Boolean value){
        this.setBooleanData(keys.DEBUG_MOCKAPI_ENDPOINT_GET_SESSIONS_ME_ENABLED_KEY, value);
    }

    //GET /accounts
    public Boolean getMockEndpointGetAccountsEnabled(){
        return this.getBooleanData(keys.DEBUG_MOCKAPI_ENDPOINT_GET_ACCOUNTS_ENABLED_KEY);
    }
    public void setMockEndpointGetAccountsEnabled(Boolean value){
        this.setBooleanData(keys.DEBUG_MOCKAPI_ENDPOINT_GET_ACCOUNTS_ENABLED_KEY, value);
    }

    //GET /accounts/:id/printers
    public Boolean getMockEndpointGetPrintersEnabled(){
        // The flag for an account's printer list; the single-printer and camera flags below are
        // stored under separate keys.
        return this.getBooleanData(keys.DEBUG_MOCKAPI_ENDPOINT_GET_ACCOUNTS_ID_PRINTERS_ENABLED_KEY);
    }
    public void setMockEndpointGetPrintersEnabled(Boolean value){
        this.setBooleanData(keys.DEBUG_MOCKAPI_ENDPOINT_GET_ACCOUNTS_ID_PRINTERS_ENABLED_KEY, value);
    }

    //GET /accounts/:id/printers/:id
    public Boolean getMockEndpointGetPrinterDetailsEnabled(){
        // Separate from the printer list flag, so the list and the details of a printer can be
        // switched on one at a time.
        return this.getBooleanData(keys.DEBUG_MOCKAPI_ENDPOINT_GET_ACCOUNTS_ID_PRINTERS_ID_ENABLED_KEY);
    }
    public void setMockEndpointGetPrinterDetailsEnabled(Boolean value){
        this.setBooleanData(keys.DEBUG_MOCKAPI_ENDPOINT_GET_ACCOUNTS_ID_PRINTERS_ID_ENABLED_KEY, value);
    }

    //GET /accounts/:id/printers/:id/camera
    public Boolean getMockEndpointGetPrinterDetailsCameraFeedEnabled(){
        // Stored under its own key; it does not depend on the printer details flag.
        return this.getBooleanData(keys.DEBUG_MOCKAPI_ENDPOINT_GET_ACCOUNTS_ID_PRINTERS_ID_CAMERA_ENABLED_KEY);
    }
    public void setMockEndpointGetPrinterDetailsCameraFeedEnabled(Boolean value){
        this.setBooleanData(keys.DEBUG_MOCKAPI_ENDPOINT_GET_ACCOUNTS_ID_PRINTERS_ID_CAMERA_ENABLED_KEY, value);
    }

    //POST /ping
    public Boolean getMockEndpointPostPingEnabled(){
        return this.getBooleanData(keys.DEBUG_MOCKAPI_ENDPOINT_POST_PING_ENABLED_KEY);
    }
    public void setMockEndpointPostPingEnabled(Boolean value){
        this.setBooleanData(keys.DEBUG_MOCKAPI_ENDPOINT_POST_PING_ENABLED_KEY, value);
    }

    //POST /wish
    public Boolean getMockEndpointPostWishEnabled(){
        return this.getBooleanData(keys.DEBUG_MOCKAPI_ENDPOINT_POST_WISH_ENABLED_KEY);
    }
    public void setMockEndpointPostWishEnabled(Boolean value){
        this.setBooleanData(keys.DEBUG_MOCKAPI_ENDPOINT_POST_WISH_ENABLED_KEY, value);
    }

    public Boolean getMockEndpointDeleteJobEnabled(){
        // False until set, like every mock endpoint flag.
        return this.getBooleanData(keys.DEBUG_MOCKAPI_ENDPOINT_DELETE_JOB_ENABLED_KEY);
    }
    public void setMockEndpointDeleteJobEnabled(Boolean value){
        this.setBooleanData(keys.DEBUG_MOCKAPI_ENDPOINT_DELETE_JOB_ENABLED_KEY, value);
    }

    public Boolean getMockEndpointPauseJobEnabled(){
        return this.getBooleanData(keys.DEBUG_MOCKAPI_ENDPOINT_PAUSE_JOB_ENABLED_KEY);
    }
    public void setMockEndpointPauseJobEnabled(Boolean value){
        this.setBooleanData(keys.DEBUG_MOCKAPI_ENDPOINT_PAUSE_JOB_ENABLED_KEY, value);
    }

    public Boolean getMockEndpointPausePrinterEnabled(){
        return this.getBooleanData(keys.DEBUG_MOCKAPI_ENDPOINT_PAUSE_PRINTER_ENABLED_KEY);
    }
    public void setMockEndpointPausePrinterEnabled(Boolean value){
        this.setBooleanData(keys.DEBUG_MOCKAPI_ENDPOINT_PAUSE_PRINTER_ENABLED_KEY, value);
    }

    public Boolean getMockEndpointNotificationsEnabled(){
        return this.getBooleanData(keys.DEBUG_MOCKAPI_ENDPOINT_NOTIFICATIONS_ENABLED_KEY);
    }
    public void setMockEndpointNotificationsEnabled(Boolean value){
        this.setBooleanData(keys.DEBUG_MOCKAPI_ENDPOINT_NOTIFICATIONS_ENABLED_KEY, value);
    }


    /**
     * A null value removes the key, after which getStringData returns null. apply changes memory
     * at once and writes to disk in the background.
     */
    private void setStringData(String key, String value){
        prefs.edit()
                .putString(key, value)
                .apply();
    }

    private String getStringData(String key){
        // A missing key reads as null, which getAPIServerEnv treats as Production.
        return prefs.getString(key, null);
    }

    /**
     * putBoolean takes a primitive, so value is unboxed here and must not be null.
     */
    private void setBooleanData(String key, Boolean value){
        prefs.edit()
                .putBoolean(key, value)
                .apply();
    }

    private Boolean getBooleanData(String key){
        // A missing key reads as false. A key holding a non-boolean value makes
        // SharedPreferences.getBoolean throw ClassCastException.
        return prefs.getBoolean(key, false);
    }

    /**
     * An inner class because it is built with a Context; each SettingsManager creates one Keys and
     * shares it through getKeys.
     */
    public class Keys{
        private Context context;
        /**
         * Each final field holds the literal key under which one setting is stored, and each is
         * assigned once in the constructor.
         */
        public final String DEBUG_LOG_NETWORK_TRAFFIC_KEY,
                DEBUG_SETTINGS_ENABLED_KEY,
                DEBUG_API_SERVER_ENV_KEY,
                DEBUG_API_SERVER_DEBUG_SERVER_KEY,
                DEBUG_MOCKAPI_BASE_URL_KEY,
                DEBUG_MOCKAPI_FOLDER,
                DEBUG_MOCKAPI_ENDPOINT_POST_SESSIONS_ENABLED_KEY,
                DEBUG_MOCKAPI_ENDPOINT_DELETE_SESSIONS_ENABLED_KEY,
                DEBUG_MOCKAPI_ENDPOINT_GET_SESSIONS_ME_ENABLED_KEY,
                DEBUG_MOCKAPI_ENDPOINT_GET_ACCOUNTS_ENABLED_KEY,
                DEBUG_MOCKAPI_ENDPOINT_GET_ACCOUNTS_ID_PRINTERS_ENABLED_KEY,
                DEBUG_MOCKAPI_ENDPOINT_GET_ACCOUNTS_ID_PRINTERS_ID_ENABLED_KEY,
                DEBUG_MOCKAPI_ENDPOINT_GET_ACCOUNTS_ID_PRINTERS_ID_CAMERA_ENABLED_KEY,
                DEBUG_MOCKAPI_ENDPOINT_POST_PING_ENABLED_KEY,
                DEBUG_MOCKAPI_ENDPOINT_POST_WISH_ENABLED_KEY,
                DEBUG_MOCKAPI_ENDPOINT_DELETE_JOB_ENABLED_KEY,
                DEBUG_MOCKAPI_ENDPOINT_PAUSE_JOB_ENABLED_KEY,
                DEBUG_MOCKAPI_ENDPOINT_PAUSE_PRINTER_ENABLED_KEY,
                DEBUG_MOCKAPI_ENDPOINT_NOTIFICATIONS_ENABLED_KEY
                ;


        /**
         * Resolves all nineteen keys at once, so after construction every field is set and lookups
         * need no further Context access.
         */
        public Keys(Context context){
            this.context = context;

            this.DEBUG_LOG_NETWORK_TRAFFIC_KEY = this.context.getString(R.string.settings_key_debug_lognetworktraffic);
            this.DEBUG_SETTINGS_ENABLED_KEY = this.context.getString(R.string.settings_key_debug_enabledebugsettings);
            this.DEBUG_API_SERVER_ENV_KEY = this.context.getString(R.string.settings_key_debug_apiserver_serverenv);
            this.DEBUG_API_SERVER_DEBUG_SERVER_KEY = this.context.getString(R.string.settings_key_debug_debugserver);
            this.DEBUG_MOCKAPI_BASE_URL_KEY = this.context.getString(R.string.settings_key_debug_mockapi_baseurl);
            this.DEBUG_MOCKAPI_FOLDER = this.context.getString(R.string.settings_key_debug_mockapi_folder);
            this.DEBUG_MOCKAPI_ENDPOINT_POST_SESSIONS_ENABLED_KEY = this.context.getString(R.string.settings_key_debug_endpoints_post_sessions);
            this.DEBUG_MOCKAPI_ENDPOINT_DELETE_SESSIONS_ENABLED_KEY = this.context.getString(R.string.settings_key_debug_endpoints_delete_sessions);
            this.DEBUG_MOCKAPI_ENDPOINT_GET_SESSIONS_ME_ENABLED_KEY = this.context.getString(R.string.settings_key_debug_endpoints_get_sessions_me);
            this.DEBUG_MOCKAPI_ENDPOINT_GET_ACCOUNTS_ENABLED_KEY = this.context.getString(R.string.settings_key_debug_endpoints_get_accounts);
            // The printer list and single-printer keys come from different resources, which keeps
            // their flags apart in storage.
            this.DEBUG_MOCKAPI_ENDPOINT_GET_ACCOUNTS_ID_PRINTERS_ENABLED_KEY = this.context.getString(R.string.settings_key_debug_endpoints_get_accounts_a_id_printers);
            this.DEBUG_MOCKAPI_ENDPOINT_GET_ACCOUNTS_ID_PRINTERS_ID_ENABLED_KEY = this.context.getString(R.string.settings_key_debug_endpoints_get_accounts_a_id_printers_p_id);
            this.DEBUG_MOCKAPI_ENDPOINT_GET_ACCOUNTS_ID_PRINTERS_ID_CAMERA_ENABLED_KEY = this.context.getString(R.string.settings_key_debug_endpoints_get_accounts_a_id_printers_p_id_camera);
            this.DEBUG_MOCKAPI_ENDPOINT_POST_PING_ENABLED_KEY = this.context.getString(R.string.settings_key_debug_endpoints_post_ping);
            this.DEBUG_MOCKAPI_ENDPOINT_POST_WISH_ENABLED_KEY = this.context.getString(R.string.settings_key_debug_endpoints_post_wish);
            this.DEBUG_MOCKAPI_ENDPOINT_DELETE_JOB_ENABLED_KEY = this.context.getString(R.string.settings_key_debug_endpoints_delete_job);
            this.DEBUG_MOCKAPI_ENDPOINT_PAUSE_JOB_ENABLED_KEY = this.context.getString(R.string.settings_key_debug_endpoints_pause_job);
            this.DEBUG_MOCKAPI_ENDPOINT_PAUSE_PRINTER_ENABLED_KEY = this.context.getString(R.string.settings_key_debug_endpoints_pause_printer);
            this.DEBUG_MOCKAPI_ENDPOINT_NOTIFICATIONS_ENABLED_KEY = this.context.getString(R.string.settings_key_debug_endpoints_notifications);


        }
    }
}
