/*
 * Signs the user in to Foursquare and posts check-ins for a venue. login asks the authorize page
 * for a token directly, shows that page in an OAuthDialog and reads the access token from the
 * fragment of the callback address. The token is kept in private preferences that hasLogin, login
 * and checkin all read. checkin posts a form on a background thread and answers on the main thread
 * through CheckinListener. Since checkin sends whatever token is stored, a completed login should
 * come first.
 */
package helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Foursquare sign-in (the token flow of its OAuth page) and check-ins through its API. The
 * addresses and the client id are settings (system properties), with the real hosts as defaults.
 */
public class FoursquareHelper {
    private static final String TAG = "FoursquareHelper";
    private static final String CALLBACK_URL = "isfmobil://foursquare-callback";
    /**
     * These settings are read once when the class loads, so changing the system properties later
     * has no effect in this process.
     */
    private static final String AUTHENTICATE_URL = System.getProperty("foursquare.authenticateUrl", "https://foursquare.com/oauth2/authenticate");
    /**
     * Endpoints are appended to this value, so it must end with a slash.
     */
    private static final String API_URL = System.getProperty("foursquare.apiUrl", "https://api.foursquare.com/v2/");
    private static final String CLIENT_ID = System.getProperty("foursquare.clientId", "");
    /**
     * Sent as the v parameter of every API request.
     */
    private static final String API_VERSION = "20130801";
    /**
     * Name of the private preferences file; the token sits under the key token.
     */
    private static final String PREFERENCES = "foursquare";

    /**
     * Used both as the owner of the sign-in dialog and to open the preferences file.
     */
    private Activity activity;

    public FoursquareHelper(Activity activity) {
        this.activity = activity;
    }

    public interface LoginListener {
        public void onComplete();

        public void onError();
    }

    public interface CheckinListener {
        public void onComplete(Boolean status);

        public void onError();
    }

    /**
     * A stored token counts as a valid sign-in; nothing checks it against the server.
     */
    public boolean hasLogin() {
        return getAccessToken() != null;
    }

    public void login(final LoginListener listener) {
        // With a stored token no page is shown and onComplete runs synchronously, before login
        // returns.
        if (hasLogin()) {
            listener.onComplete();
            return;
        }
        // response_type token asks the page to send the token straight back in the redirect, so no
        // second request is needed to get it.
        String url = Uri.parse(AUTHENTICATE_URL).buildUpon()
                .appendQueryParameter("client_id", CLIENT_ID)
                .appendQueryParameter("response_type", "token")
                .appendQueryParameter("redirect_uri", CALLBACK_URL)
                .build().toString();
        new OAuthDialog(activity, url, CALLBACK_URL, new OAuthDialog.Listener() {
            public void onCallback(String url) {
                // The token comes in the fragment: CALLBACK_URL#access_token=...
                String fragment = Uri.parse(url).getFragment();
                // A callback whose fragment lacks that prefix, or that has no fragment at all,
                // counts as a failed sign-in.
                if (fragment != null && fragment.startsWith("access_token=")) {
                    // The token is all the text after the prefix. commit writes synchronously, so
                    // hasLogin is already true when onComplete runs.
                    getPreferences().edit().putString("token", fragment.substring("access_token=".length())).commit();
                    listener.onComplete();
                } else {
                    listener.onError();
                }
            }

            public void onCancel() {
                listener.onError();
            }
        }).show();
    }

    /**
     * A refused check-in (unknown venue, no token) or a failed request calls onError.
     */
    public void checkin(final String venueId, final CheckinListener listener) {
        // Read on the calling thread before the task starts, so the background work only uses this
        // captured value.
        final String accessToken = getAccessToken();
        new AsyncTask<Void, Void, JSONObject>() {
            protected JSONObject doInBackground(Void... params) {
                List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("venueId", venueId));
                nameValuePairs.add(new BasicNameValuePair("oauth_token", accessToken));
                nameValuePairs.add(new BasicNameValuePair("v", API_VERSION));
                try {
                    // The form fields go in the POST body, not in the address.
                    HttpPost httpPost = new HttpPost(API_URL + "checkins/add");
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8"));
                    StringBuilder body = new StringBuilder();
                    // Lines are joined without separators, which JSON does not need between its
                    // tokens.
                    for (String line; (line = bufferedReader.readLine()) != null; ) {
                        body.append(line);
                    }
                    return new JSONObject(body.toString());
                } catch (Exception e) {
                    Log.d(TAG, "checkin:" + e);
                    return null;
                }
            }

            protected void onPostExecute(JSONObject result) {
                Log.d(TAG, "checkin:" + result);
                // Success needs a parsed body whose meta.code is 200. optInt gives 0 when code is
                // absent, so a null result, a missing meta or any other code all reach onError.
                if (result == null || result.optJSONObject("meta") == null || result.optJSONObject("meta").optInt("code") != 200) {
                    listener.onError();
                } else {
                    JSONObject response = result.optJSONObject("response");
                    // With code 200, the flag is true only when response holds a checkin key; for
                    // example, meta 200 with an empty response gives onComplete(false).
                    listener.onComplete(response != null && response.has("checkin"));
                }
            }
        }.execute();
    }

    private SharedPreferences getPreferences() {
        return activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private String getAccessToken() {
        return getPreferences().getString("token", null);
    }
}
