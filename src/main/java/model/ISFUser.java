/*
 * Holds the user's profile and fills it from a server JSON answer. readFromJSONObject copies the
 * scalar fields from required keys. It then walks the photos, tweets, checkins and kupons arrays,
 * builds a model object from each element and inserts it straight into the matching table of the
 * application's store database. Reading a user therefore also populates those tables.
 */
package model;

import com.renrira.isfmobil.ISFApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ISFUser implements JSONSerializable {
    private String id;
    private String name;
    private String fbId;
    private String twitterId;
    private String email;
    private String phone;
    private String address;
    private int formSaved;
    /**
     * Defaults to "0" and, unlike the other fields, is never read from JSON here; only the setter
     * changes it.
     */
    private String lastTimeStamp = "0";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFbId() {
        return fbId;
    }

    public void setFbId(String fbId) {
        this.fbId = fbId;
    }

    public String getTwitterId() {
        return twitterId;
    }

    public void setTwitterId(String twitterId) {
        this.twitterId = twitterId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getFormSaved() {
        return formSaved;
    }

    public void setFormSaved(int formSaved) {
        this.formSaved = formSaved;
    }

    public String getLastTimeStamp() {
        return lastTimeStamp;
    }

    public void setLastTimeStamp(String lastTimeStamp) {
        this.lastTimeStamp = lastTimeStamp;
    }

    /**
     * True exactly when an id is set, so a user that was never read, or whose read failed at the
     * first key, counts as invalid.
     */
    public Boolean isValidUser() {
        return this.getId() != null ? true : false;
    }

    /**
     * Keys are read in a fixed order and reading stops at the first missing or mistyped one,
     * because getString and getInt throw a JSONException that is only printed. Example: an answer
     * without "phone" sets id, name, fbId, twitterId and email, leaves phone, address and
     * formSaved as they were, and inserts no child records.
     */
    @Override
    public void readFromJSONObject(JSONObject jsonObject) {
        try {
            this.setId(jsonObject.getString("id"));
            this.setName(jsonObject.getString("name"));
            this.setFbId(jsonObject.getString("fbId"));
            this.setTwitterId(jsonObject.getString("twitterId"));
            this.setEmail(jsonObject.getString("email"));
            this.setPhone(jsonObject.getString("phone"));
            this.setAddress(jsonObject.getString("address"));
            this.setFormSaved(jsonObject.getInt("formSaved"));

            // Each array is required, so a missing photos array ends the read before any tweets,
            // checkins or kupons are inserted. Rows inserted for earlier elements stay even if a
            // later element fails to parse.
            JSONArray photosArray = jsonObject.getJSONArray("photos");
            for (int i = 0; i < photosArray.length(); i++) {
                JSONObject photoObject = photosArray.getJSONObject(i);
                ISFPhoto photo = new ISFPhoto();
                photo.readFromJSONObject(photoObject);
                ISFApplication.getStoreDatabase().getPhotoTable().insert(photo);
            }

            JSONArray tweetsArray = jsonObject.getJSONArray("tweets");
            for (int i = 0; i < tweetsArray.length(); i++) {
                JSONObject tweetObject = tweetsArray.getJSONObject(i);
                ISFTweet tweet = new ISFTweet();
                tweet.readFromJSONObject(tweetObject);
                ISFApplication.getStoreDatabase().getTweetTable().insert(tweet);
            }

            JSONArray checkinsArray = jsonObject.getJSONArray("checkins");
            for (int i = 0; i < checkinsArray.length(); i++) {
                JSONObject checkinObject = checkinsArray.getJSONObject(i);
                ISFCheckin checkin = new ISFCheckin();
                checkin.readFromJSONObject(checkinObject);
                ISFApplication.getStoreDatabase().getCheckinTable().insert(checkin);
            }

            JSONArray kuponsArray = jsonObject.getJSONArray("kupons");
            for (int i = 0; i < kuponsArray.length(); i++) {
                JSONObject kuponObject = kuponsArray.getJSONObject(i);
                ISFKupon kupon = new ISFKupon();
                kupon.readFromJSONObject(kuponObject);
                ISFApplication.getStoreDatabase().getKuponTable().insert(kupon);
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }
}
