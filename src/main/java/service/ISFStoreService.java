/*
 * Sends each user action to the server as a form-encoded HTTP POST and hands the JSON answer back
 * through a listener. Every public method stores its listener in a field and starts a fresh
 * AsyncTask, whose doInBackground builds the name-value pairs and calls postService off the main
 * thread. Many tasks add the current user's id or timestamp, read from the store database.
 * onPostExecute then runs on the main thread and calls the matching handler. That handler may
 * parse the answer and insert the resulting record into the store database, and it finally invokes
 * the stored listener. Network and parse failures reach the listener as a null answer rather than
 * an exception.
 */
package service;

import android.os.AsyncTask;
import android.util.Log;

import com.renrira.isfmobil.ISFApplication;

import db.ISFStoreDatabase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import model.ISFCheckin;
import model.ISFKupon;
import model.ISFPhoto;
import model.ISFTweet;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ISFStoreService {
    private static final String TAG = "ISFStoreService";
    // The isf.serverUrl setting (a system property) points the app at another server.
    public static final String SERVER_URL = System.getProperty("isf.serverUrl", "https://www.appserver.example/public/");
    /**
     * Source of the current user for the background tasks; the result handlers insert into
     * ISFApplication.getStoreDatabase() instead.
     */
    private ISFStoreDatabase storeDatabase;
    /**
     * Receives the store answer only when a fetch returned non-null JSON.
     */
    private ISFStoreSynchronizer storeSynchronizer;

    public ISFStoreService(ISFStoreDatabase storeDatabase, ISFStoreSynchronizer storeSynchronizer) {
        this.storeDatabase = storeDatabase;
        this.storeSynchronizer = storeSynchronizer;
    }

    /**
     * Set by every fetchStore call and read when its task finishes on the main thread; each other
     * operation keeps a field of the same kind.
     */
    private FetchStoreListener fetchStoreListener;

    public void fetchStore(FetchStoreListener listener) {
        fetchStoreListener = listener;
        Log.d(TAG, "fetchStore");
        // A new task is created per call because an AsyncTask instance can be executed only once.
        new FetchStoreTask().execute();
    }

    private void onFetchStore(JSONObject jsonObject) {
        Log.d(TAG, "onFetchStore:jsonObject:" + jsonObject);
        // A null answer from a network, protocol or parse failure in postService skips syncing,
        // but the listener below still runs and receives null.
        if (jsonObject != null)
            storeSynchronizer.syncStore(jsonObject);
        fetchStoreListener.onComplete(jsonObject);

    }

    public static interface FetchStoreListener {
        public void onComplete(JSONObject jsonObject);
    }

    /**
     * Posts the current user's lastTimeStamp to the store endpoint; it requires a current user in
     * the user table, since getCurrentUser() is dereferenced without a check.
     */
    private class FetchStoreTask extends AsyncTask<Void, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(Void... params) {
            String url = SERVER_URL + "storeservice";

            String lastTimeStamp = storeDatabase.getUserTable().getCurrentUser().getLastTimeStamp();

            Log.d(TAG, "FetchStoreTask:url:" + url + "?lastTimeStamp:" + lastTimeStamp);

            List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("lastTimeStamp", lastTimeStamp));
            JSONObject jsonObject = postService(url, nameValuePairs);
            return jsonObject;
        }

        /**
         * Runs on the main thread after doInBackground, so the handler and listener may touch UI
         * state.
         */
        protected void onPostExecute(JSONObject jsonObject) {
            onFetchStore(jsonObject);
        }
    }


    private LoginWithFacebookListener loginWithFacebookListener;

    /**
     * Arguments reach the task positionally as params[0..2], so their order must match the fbId,
     * name, email pairs built in doInBackground.
     */
    public void loginWithFacebook(String fbId, String name, String email, LoginWithFacebookListener listener) {
        loginWithFacebookListener = listener;
        new LoginWithFacebookTask().execute(fbId, name, email);
    }

    /**
     * Passes the answer through unparsed; storing the user from it is left to the listener.
     */
    private void onLoginWithFacebook(JSONObject jsonObject) {
        loginWithFacebookListener.onComplete(jsonObject);
    }

    public static interface LoginWithFacebookListener {
        public void onComplete(JSONObject jsonObject);
    }

    private class LoginWithFacebookTask extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... params) {
            String url = SERVER_URL + "userservice/loginwithfacebook";

            List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("fbId", params[0]));
            nameValuePairs.add(new BasicNameValuePair("name", params[1]));
            nameValuePairs.add(new BasicNameValuePair("email", params[2]));
            JSONObject jsonObject = postService(url, nameValuePairs);
            return jsonObject;
        }

        protected void onPostExecute(JSONObject jsonObject) {
            onLoginWithFacebook(jsonObject);
        }
    }


    private LoginWithTwitterListener loginWithTwitterListener;

    public void loginWithTwitter(String twitterId, String name, LoginWithTwitterListener listener) {
        loginWithTwitterListener = listener;
        new LoginWithTwitterTask().execute(twitterId, name);
    }

    private void onLoginWithTwitter(JSONObject jsonObject) {
        loginWithTwitterListener.onComplete(jsonObject);
    }

    public static interface LoginWithTwitterListener {

        public void onComplete(JSONObject jsonObject);
    }

    /**
     * Same shape as the Facebook login, with only twitterId and name and no current-user lookup.
     */
    private class LoginWithTwitterTask extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... params) {
            String url = SERVER_URL + "userservice/loginwithtwitter";

            List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("twitterId", params[0]));
            nameValuePairs.add(new BasicNameValuePair("name", params[1]));
            JSONObject jsonObject = postService(url, nameValuePairs);
            return jsonObject;
        }

        protected void onPostExecute(JSONObject jsonObject) {
            onLoginWithTwitter(jsonObject);
        }
    }


    private SaveFormListener saveFormListener;

    public void saveForm(String name, String email, String phone, String address, SaveFormListener listener) {
        saveFormListener = listener;
        // name, email, phone, address become params[0..3] in SaveFormTask, so the order here must
        // match the pairs built there.
        new SaveFormTask().execute(name, email, phone, address);
    }

    /**
     * Like the login handlers, hands back the raw answer, which may be null.
     */
    private void onSaveForm(JSONObject jsonObject) {
        saveFormListener.onComplete(jsonObject);
    }

    public static interface SaveFormListener {

        public void onComplete(JSONObject jsonObject);
    }

    private class SaveFormTask extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... params) {
            String url = SERVER_URL + "userservice/form";

            // The form is tied to the stored user's id, so a login must have stored a user first.
            String userId = storeDatabase.getUserTable().getCurrentUser().getId();

            List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("id", userId));
            nameValuePairs.add(new BasicNameValuePair("name", params[0]));
            nameValuePairs.add(new BasicNameValuePair("email", params[1]));
            nameValuePairs.add(new BasicNameValuePair("phone", params[2]));
            nameValuePairs.add(new BasicNameValuePair("address", params[3]));
            JSONObject jsonObject = postService(url, nameValuePairs);
            return jsonObject;
        }

        protected void onPostExecute(JSONObject jsonObject) {
            onSaveForm(jsonObject);
        }
    }


    public interface AddPhotoListener {
        public void onComplete(ISFPhoto isfPhoto, Boolean didWin);
    }

    /**
     * Overwritten by each addPhoto call and read in onAddPhoto.
     */
    private AddPhotoListener addPhotoListener;

    public void addPhoto(String text, String type, String imageUrl, AddPhotoListener listener) {
        addPhotoListener = listener;
        new AddPhotoTask().execute(text, type, imageUrl);
    }

    /**
     * Turns the answer into an ISFPhoto, stores it and reports whether a kupon was won. A null
     * answer gives (null, false), and so does an answer without a "photo" object. The answer
     * {"photo":{...},"didWinKupon":true} inserts the photo and gives (photo, true).
     */
    private void onAddPhoto(JSONObject jsonObject) {
        Log.d(TAG, "onAddPhoto:jsonObject:" + jsonObject);
        JSONObject photoObject = null;
        ISFPhoto photo = null;
        if (jsonObject != null) {
            try {
                // getJSONObject throws rather than returning null when the key is absent or holds
                // a non-object, so the catch is what handles a missing photo and leaves
                // photoObject null.
                photoObject = jsonObject.getJSONObject("photo");
                if (photoObject != null) {
                    photo = new ISFPhoto();
                    photo.readFromJSONObject(photoObject);
                    // Inserted before the listener runs, so the photo table already holds it when
                    // onComplete is called.
                    ISFApplication.getStoreDatabase().getPhotoTable().insert(photo);
                }

            } catch (JSONException e) {
            }
        }

        Boolean didWin = false;
        try {
            if (photoObject != null) {
                // didWinKupon is read only when a photo object was present; if the key is missing
                // or not a boolean the exception is swallowed and didWin stays false.
                didWin = jsonObject.getBoolean("didWinKupon");
            }

        } catch (JSONException e) {
        }

        // Called in every case, including failures, so callers must accept a null photo.
        addPhotoListener.onComplete(photo, didWin);
    }

    private class AddPhotoTask extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... params) {
            String url = SERVER_URL + "photoservice/add";

            // The user id is read on the background thread from the store database passed to the
            // constructor.
            String userId = storeDatabase.getUserTable().getCurrentUser().getId();

            Log.d(TAG, "AddPhotoTask:userId:" + userId);

            List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("userId", userId));
            nameValuePairs.add(new BasicNameValuePair("text", params[0]));
            nameValuePairs.add(new BasicNameValuePair("type", params[1]));
            nameValuePairs.add(new BasicNameValuePair("imageUrl", params[2]));
            JSONObject jsonObject = postService(url, nameValuePairs);
            return jsonObject;
        }

        protected void onPostExecute(JSONObject jsonObject) {
            onAddPhoto(jsonObject);
        }
    }


    public interface AddTweetListener {
        public void onComplete(ISFTweet isfTweet, Boolean didWin);
    }

    private AddTweetListener addTweetListener;

    public void addTweet(String text, AddTweetListener listener) {
        addTweetListener = listener;
        new AddTweetTask().execute(text);
    }

    /**
     * Same rules as onAddPhoto with the "tweet" key: the listener always runs, receiving null and
     * false when the answer or its tweet object is missing.
     */
    private void onAddTweet(JSONObject jsonObject) {
        JSONObject tweetObject = null;
        ISFTweet tweet = null;
        if (jsonObject != null) {
            try {
                tweetObject = jsonObject.getJSONObject("tweet");
                if (tweetObject != null) {
                    tweet = new ISFTweet();
                    tweet.readFromJSONObject(tweetObject);
                    ISFApplication.getStoreDatabase().getTweetTable().insert(tweet);
                }

            } catch (JSONException e) {
            }
        }

        Boolean didWin = false;
        try {
            if (tweetObject != null) {
                didWin = jsonObject.getBoolean("didWinKupon");
            }

        } catch (JSONException e) {
        }

        addTweetListener.onComplete(tweet, didWin);
    }

    private class AddTweetTask extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... params) {
            String url = SERVER_URL + "tweetservice/add";

            String userId = storeDatabase.getUserTable().getCurrentUser().getId();

            List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("userId", userId));
            nameValuePairs.add(new BasicNameValuePair("text", params[0]));
            JSONObject jsonObject = postService(url, nameValuePairs);
            return jsonObject;
        }

        protected void onPostExecute(JSONObject jsonObject) {
            onAddTweet(jsonObject);
        }
    }


    public interface AddCheckinListener {
        public void onComplete(ISFCheckin isfCheckin, Boolean didWin);
    }

    private AddCheckinListener addCheckinListener;

    public void addCheckin(String text, String pointId, AddCheckinListener listener) {
        addCheckinListener = listener;
        new AddCheckinTask().execute(text, pointId);
    }

    /**
     * Same rules as onAddPhoto with the "checkin" key; didWin is true only if a checkin object was
     * present and didWinKupon is true.
     */
    private void onAddCheckin(JSONObject jsonObject) {
        JSONObject checkinObject = null;
        ISFCheckin checkin = null;
        if (jsonObject != null) {
            try {
                checkinObject = jsonObject.getJSONObject("checkin");
                if (checkinObject != null) {
                    checkin = new ISFCheckin();
                    checkin.readFromJSONObject(checkinObject);
                    ISFApplication.getStoreDatabase().getCheckinTable().insert(checkin);
                }

            } catch (JSONException e) {
            }
        }

        Boolean didWin = false;
        try {
            if (checkinObject != null) {
                didWin = jsonObject.getBoolean("didWinKupon");
            }

        } catch (JSONException e) {
        }

        addCheckinListener.onComplete(checkin, didWin);
    }

    private class AddCheckinTask extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... params) {
            String url = SERVER_URL + "checkinservice/add";

            String userId = storeDatabase.getUserTable().getCurrentUser().getId();

            List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("userId", userId));
            nameValuePairs.add(new BasicNameValuePair("text", params[0]));
            nameValuePairs.add(new BasicNameValuePair("pointId", params[1]));
            JSONObject jsonObject = postService(url, nameValuePairs);
            return jsonObject;
        }

        protected void onPostExecute(JSONObject jsonObject) {
            onAddCheckin(jsonObject);
        }
    }


    private GetBrandKuponsListener getBrandKuponsListener;

    public void getBrandKupons(GetBrandKuponsListener listener) {
        getBrandKuponsListener = listener;
        new GetBrandKuponsTask().execute();
    }

    private void onGetBrandKupons(JSONObject jsonObject) {
        getBrandKuponsListener.onComplete(jsonObject);
    }

    public static interface GetBrandKuponsListener {
        public void onComplete(JSONObject jsonObject);
    }

    /**
     * Posts an empty form with no user id, and the raw answer goes to the listener unparsed and
     * not stored.
     */
    private class GetBrandKuponsTask extends AsyncTask<Void, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(Void... params) {
            String url = SERVER_URL + "brandkuponservice/getallwithbrand";

            List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
            JSONObject jsonObject = postService(url, nameValuePairs);
            return jsonObject;
        }

        protected void onPostExecute(JSONObject jsonObject) {
            onGetBrandKupons(jsonObject);
        }
    }


    private AddKuponListener addKuponListener;

    /**
     * brandKuponId, photoId, tweetId and checkinId travel as params[0..3], so the argument order
     * must match the pairs built in AddKuponTask.
     */
    public void addKupon(String brandKuponId, String photoId, String tweetId, String checkinId, AddKuponListener listener) {
        addKuponListener = listener;
        new AddKuponTask().execute(brandKuponId, photoId, tweetId, checkinId);
    }

    /**
     * Unlike the other add handlers there is no didWin flag; the listener gets the inserted kupon,
     * or null when the answer is null or has no "kupon" object.
     */
    private void onAddKupon(JSONObject jsonObject) {
        JSONObject kuponObject = null;
        ISFKupon kupon = null;
        if (jsonObject != null) {
            try {
                kuponObject = jsonObject.getJSONObject("kupon");
                if (kuponObject != null) {
                    kupon = new ISFKupon();
                    kupon.readFromJSONObject(kuponObject);
                    // Stored in the application's database before the listener sees it, as in the
                    // other add handlers.
                    ISFApplication.getStoreDatabase().getKuponTable().insert(kupon);
                }

            } catch (JSONException e) {
            }
        }
        addKuponListener.onComplete(kupon);
    }

    public interface AddKuponListener {
        public void onComplete(ISFKupon kupon);
    }

    private class AddKuponTask extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... params) {
            // Requires a current user, as the other add tasks do.
            String url = SERVER_URL + "kuponservice/add";

            String userId = storeDatabase.getUserTable().getCurrentUser().getId();

            List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("userId", userId));
            nameValuePairs.add(new BasicNameValuePair("brandKuponId", params[0]));
            nameValuePairs.add(new BasicNameValuePair("photoId", params[1]));
            nameValuePairs.add(new BasicNameValuePair("tweetId", params[2]));
            nameValuePairs.add(new BasicNameValuePair("checkinId", params[3]));
            JSONObject jsonObject = postService(url, nameValuePairs);
            return jsonObject;
        }

        protected void onPostExecute(JSONObject jsonObject) {
            onAddKupon(jsonObject);
        }
    }


    /**
     * Shared by every task and called on the background thread. Encodes the pairs as a UTF-8
     * application/x-www-form-urlencoded body, sends one POST and parses the first response line as
     * a JSON object. Returns null for an empty body, for JSON that does not parse, and for
     * protocol or I/O errors, each only logged at debug level. Other runtime exceptions are not
     * caught.
     */
    private JSONObject postService(String url, List<BasicNameValuePair> nameValuePairs) {
        JSONObject jsonObject = null;
        // A new client per request means no connections or cookies are shared between calls.
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(url);

        try {
            // An empty pair list, as from GetBrandKuponsTask, gives an empty body.
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            HttpResponse httpResponse = httpClient.execute(httpPost);
            // The body is decoded as UTF-8 regardless of any charset the response declares.
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8"));
            // the server answers with the whole JSON on a single line; an empty answer gives null
            String jsonString = bufferedReader.readLine();
            if (jsonString != null) {
                JSONTokener jsonTokener = new JSONTokener(jsonString);
                // Example: a first line of {"kupon":{...}} yields that object, while [1,2] or
                // plain text throws JSONException and the method returns null.
                jsonObject = new JSONObject(jsonTokener);
            }
        } catch (JSONException e) {
            Log.d(TAG, "postService:" + e.getMessage());
        } catch (ClientProtocolException e) {
            Log.d(TAG, "postService:" + e.getMessage());
        } catch (IOException e) {
            Log.d(TAG, "postService:" + e.getMessage());
        }
        // null here is the single failure signal that every handler checks.
        return jsonObject;
    }

}
