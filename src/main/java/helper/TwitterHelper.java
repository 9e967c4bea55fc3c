/*
 * Wraps one twitter4j Twitter instance for sign-in and posting. The constructor gives it any
 * stored access token. login either reports that token or runs the web flow: a request token
 * fetched in the background, the authorize page in an OAuthDialog, the verifier taken from the
 * callback query, then the access token fetched in the background, stored and handed to the
 * listener. tweetMessage and tweetImage post through UpdateStatusTask with whatever token the
 * instance holds. Every listener call happens on the main thread.
 */
package helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;

import twitter4j.Status;
import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Twitter sign-in and posting through twitter4j, which takes its keys and addresses from its own
 * twitter4j.* settings. The access token is kept, so later sign-ins need no page.
 */
public class TwitterHelper {
    private static final String TAG = "TwitterHelper";
    private static final String CALLBACK_URL = "isfmobil://twitter-callback";
    private static final String PREFERENCES = "twitter";

    private Activity activity;
    /**
     * One instance for the helper's whole life, so the sign-in steps and later posts share its
     * OAuth state.
     */
    private Twitter twitter;

    public TwitterHelper(Activity activity) {
        this.activity = activity;
        this.twitter = new TwitterFactory().getInstance();
        // Loading the token here lets a new helper post without calling login first.
        AccessToken accessToken = loadAccessToken();
        if (accessToken != null) {
            twitter.setOAuthAccessToken(accessToken);
        }
    }

    public interface LoginListener {
        public void onComplete(AccessToken accessToken);

        public void onError();
    }

    public interface TweetMessageListener {
        public void onComplete(Status status);

        public void onError();
    }

    public interface TweetImageListener {
        public void onComplete(Status status);

        public void onError();
    }

    public void login(final LoginListener listener) {
        // A stored token ends login synchronously, before any network call and before login
        // returns.
        AccessToken accessToken = loadAccessToken();
        if (accessToken != null) {
            listener.onComplete(accessToken);
            return;
        }
        new AsyncTask<Void, Void, RequestToken>() {
            protected RequestToken doInBackground(Void... params) {
                try {
                    // The callback address goes with the request so that the authorize page
                    // redirects there, where OAuthDialog catches it.
                    return twitter.getOAuthRequestToken(CALLBACK_URL);
                } catch (Exception e) {
                    Log.d(TAG, "getOAuthRequestToken:" + e);
                    return null;
                }
            }

            protected void onPostExecute(RequestToken requestToken) {
                // Null stands for a failed request; its cause is only logged.
                if (requestToken == null) {
                    listener.onError();
                } else {
                    showLoginPage(requestToken, listener);
                }
            }
        }.execute();
    }

    private void showLoginPage(final RequestToken requestToken, final LoginListener listener) {
        new OAuthDialog(activity, requestToken.getAuthorizationURL(), CALLBACK_URL, new OAuthDialog.Listener() {
            public void onCallback(String url) {
                // The verifier comes in the callback's query. A callback without it, or a closed
                // dialog, ends the sign-in with onError.
                String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
                if (verifier == null) {
                    listener.onError();
                } else {
                    getAccessToken(requestToken, verifier, listener);
                }
            }

            public void onCancel() {
                listener.onError();
            }
        }).show();
    }

    private void getAccessToken(final RequestToken requestToken, final String verifier, final LoginListener listener) {
        new AsyncTask<Void, Void, AccessToken>() {
            protected AccessToken doInBackground(Void... params) {
                try {
                    // Exchanges the request token and verifier for the access token; this runs in
                    // the background because it is a network call.
                    return twitter.getOAuthAccessToken(requestToken, verifier);
                } catch (Exception e) {
                    Log.d(TAG, "getOAuthAccessToken:" + e);
                    return null;
                }
            }

            protected void onPostExecute(AccessToken accessToken) {
                if (accessToken == null) {
                    listener.onError();
                } else {
                    // Stored before onComplete, so a helper created by the listener already finds
                    // the token.
                    saveAccessToken(accessToken);
                    listener.onComplete(accessToken);
                }
            }
        }.execute();
    }

    public void tweetMessage(String message, final TweetMessageListener listener) {
        new UpdateStatusTask() {
            // Written in full because, inside an AsyncTask subclass, the simple name Status means
            // the inherited AsyncTask.Status.
            protected void onPostExecute(twitter4j.Status status) {
                if (status == null) {
                    listener.onError();
                } else {
                    listener.onComplete(status);
                }
            }
        }.execute(new StatusUpdate(message));
    }

    public void tweetImage(File file, String message, final TweetImageListener listener) {
        StatusUpdate statusUpdate = new StatusUpdate(message);
        // The file is read when the update is posted on the background thread, so it must still
        // exist then.
        statusUpdate.setMedia(file);
        new UpdateStatusTask() {
            protected void onPostExecute(twitter4j.Status status) {
                if (status == null) {
                    listener.onError();
                } else {
                    listener.onComplete(status);
                }
            }
        }.execute(statusUpdate);
    }

    /**
     * Posts the update; a failed post gives a null status.
     */
    private class UpdateStatusTask extends AsyncTask<StatusUpdate, Void, twitter4j.Status> {
        protected twitter4j.Status doInBackground(StatusUpdate... params) {
            try {
                // Only the first update is posted; both callers pass exactly one.
                return twitter.updateStatus(params[0]);
            } catch (Exception e) {
                Log.d(TAG, "updateStatus:" + e);
                return null;
            }
        }
    }

    private SharedPreferences getPreferences() {
        return activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private void saveAccessToken(AccessToken accessToken) {
        // All four fields are kept because loadAccessToken rebuilds the token from them. commit
        // writes synchronously.
        getPreferences().edit()
                .putString("token", accessToken.getToken())
                .putString("tokenSecret", accessToken.getTokenSecret())
                .putLong("userId", accessToken.getUserId())
                .putString("screenName", accessToken.getScreenName())
                .commit();
    }

    /**
     * Returns null when no token is stored, otherwise a new AccessToken on each call. A missing
     * secret or user id comes back as null or 0.
     */
    private AccessToken loadAccessToken() {
        SharedPreferences preferences = getPreferences();
        String token = preferences.getString("token", null);
        if (token == null) {
            return null;
        }
        final String screenName = preferences.getString("screenName", null);
        // The public constructors take no screen name, so the kept one is handed back here.
        return new AccessToken(token, preferences.getString("tokenSecret", null), preferences.getLong("userId", 0)) {
            @Override
            public String getScreenName() {
                return screenName;
            }
        };
    }
}
