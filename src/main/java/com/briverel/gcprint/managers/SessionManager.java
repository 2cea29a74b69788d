/*
 * Keeps the user's session data in a private SharedPreferences file and hands out one lazily
 * created shared instance. Each public setter goes through setData and each getter through
 * getData, keyed by the constants in Keys. The password is the exception: it lives only in a
 * field, and its stored key is cleared on every write. The company account id is stored as a
 * string and converted to and from Long in its accessors. reset blanks every value in one call.
 */
package com.briverel.gcprint.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.briverel.gcprint.R;

public class SessionManager {

    private static SessionManager instance;
    private static Context context;
    private String srcFile;
    private SharedPreferences prefs;
    // Held in memory only, never written to the preferences file.
    private String password;
    private static final String TAG = SessionManager.class.getSimpleName();


    /**
     * The context passed on the first call fixes the preferences file for the life of the process;
     * contexts passed on later calls are ignored.
     */
    public static SessionManager getInstance(Context context){
        if(instance == null){
            instance = new SessionManager(context);
        }
        return instance;
    }
    private SessionManager(Context instanceContext){
        context = instanceContext;
        // The file name comes from a string resource, so changing that resource would leave
        // previously stored session values unread.
        this.srcFile = context.getString(R.string.src_file_session_mngr);
        this.prefs = context.getSharedPreferences(srcFile, Context.MODE_PRIVATE);
    }
    /**
     * Clears all ten values, including the in-memory password. Passing null to putString removes
     * the key, so every getter returns null afterwards.
     */
    public void reset(){

        this.setApiToken(null);
        this.setUsername(null);
        this.setPassword(null);
        this.setUserAccountId(null);
        this.setUserName(null);
        this.setUserAvatarUrl(null);

        this.setCompanyName(null);
        this.setCompanyAvatarUrl(null);
        this.setCompanyAccountId(null);

        this.setFCMPushToken(null);
    }

    public void setApiToken(String apiToken){
        this.setData(Keys.API_TOKEN, apiToken);
    }
    public String getApiToken(){
        return this.getData(Keys.API_TOKEN);
    }

    public void setUsername(String username){
        this.setData(Keys.USERNAME, username);
    }
    public String getUsername(){
        return this.getData(Keys.USERNAME);
    }

    public void setPassword(String password){
        this.password = password;
        // Clears the password key on each call, so the file never holds a password value.
        this.setData(Keys.PASSWORD, null);
    }
    public String getPassword(){
        return this.password;
    }

    public void setUserAccountId(String userAccountId){
        this.setData(Keys.USER_ACCOUNT_ID, userAccountId);
    }
    public String getUserAccountId(){
        return this.getData(Keys.USER_ACCOUNT_ID);
    }

    public void setUserName(String userName){
        this.setData(Keys.USER_NAME, userName);
    }
    public String getUserName(){
        return this.getData(Keys.USER_NAME);
    }

    public void setUserAvatarUrl(String userName){
        this.setData(Keys.USER_AVATAR_URL, userName);
    }
    public String getUserAvatarUrl(){
        return this.getData(Keys.USER_AVATAR_URL);
    }

    public void setCompanyAccountId(Long companyAccountId){
        this.setData(Keys.COMPANY_ACCOUNT_ID, companyAccountId == null ? null : companyAccountId.toString());
    }
    /**
     * The stored string is parsed, so "42" gives 42L and a missing entry gives null. A non-numeric
     * stored value makes Long.parseLong throw NumberFormatException.
     */
    public Long getCompanyAccountId(){
        if(this.getData(Keys.COMPANY_ACCOUNT_ID) != null)
            return Long.parseLong(this.getData(Keys.COMPANY_ACCOUNT_ID));
        return null;
    }

    public void setCompanyName(String companyName){
        this.setData(Keys.COMPANY_NAME, companyName);
    }
    public String getCompanyName(){
        return this.getData(Keys.COMPANY_NAME);
    }

    public void setCompanyAvatarUrl(String companyAvatarUrl){
        this.setData(Keys.COMPANY_AVATAR_URL, companyAvatarUrl);
    }
    public String getCompanyAvatarUrl(){
        return this.getData(Keys.COMPANY_AVATAR_URL);
    }

    public void setFCMPushToken(String fcmPushToken){
        this.setData(Keys.FCM_PUSH_TOKEN, fcmPushToken);
    }
    public String getFCMPushToken(){
        return this.getData(Keys.FCM_PUSH_TOKEN);
    }

    /**
     * apply updates the in-memory map at once and writes to disk in the background, so a getData
     * that follows sees the new value.
     */
    private void setData(String key, String value){
        prefs.edit()
                .putString(key, value)
                .apply();
    }

    private String getData(String key){
        return prefs.getString(key, null);
    }

    /**
     * These strings are the actual stored key names; renaming one leaves values saved under the
     * old name unread.
     */
    private class Keys{
        public static final String API_TOKEN = "apiToken", USERNAME = "username", PASSWORD = "password",
                                        USER_ACCOUNT_ID = "user_id", USER_NAME = "user_name", USER_AVATAR_URL = "user_avatar_url",
                                        COMPANY_ACCOUNT_ID = "account_id", COMPANY_NAME = "name", COMPANY_AVATAR_URL = "avatar_url",
                                        FCM_PUSH_TOKEN = "fcm_push_token";
    }
}
