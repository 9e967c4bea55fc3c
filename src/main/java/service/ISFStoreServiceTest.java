/*
 * Drives the store service by hand against the server at SERVER_URL, logging each answer. start
 * logs in with Facebook, and the completion callback stores the returned user and logs how many
 * photos, tweets and checkins are in the database. It then fires the photo, tweet, checkin and
 * form requests at once. Those four run as separate tasks, so their callbacks may arrive in any
 * order, and all of them rely on the user stored just before.
 */
package service;

import android.util.Log;

import com.renrira.isfmobil.ISFApplication;

import java.util.ArrayList;

import model.ISFCheckin;
import model.ISFPhoto;
import model.ISFTweet;

import org.json.JSONObject;

public class ISFStoreServiceTest {
    private static final String TAG = "ISFStoreServiceTest";

    public void start() {
        loginWithFacebook();
    }

    private void showActions() {
        // The getAll results are used only for their sizes in the log.
        ArrayList<ISFPhoto> photos = ISFApplication.getStoreDatabase().getPhotoTable().getAll();
        ArrayList<ISFTweet> tweets = ISFApplication.getStoreDatabase().getTweetTable().getAll();
        ArrayList<ISFCheckin> checkins = ISFApplication.getStoreDatabase().getCheckinTable().getAll();

        Log.d(TAG, "showActions:photos:" + photos.size() + " tweets:" + tweets.size() + " checkins:" + checkins.size());

    }

    private void loginWithTwitter() {
        // Same sequence as the Facebook login, but after a Twitter login.
        ISFApplication.getStoreService().loginWithTwitter("10000001", "Deniz", new ISFStoreService.LoginWithTwitterListener() {
            @Override
            public void onComplete(JSONObject jsonObject) {
                Log.d(TAG, "loginWithTwitter.onComplete:" + jsonObject);
                ISFApplication.getStoreDatabase().getUserTable().updateUserFromJSONObject(jsonObject);
                showActions();
                addPhoto();
                addTweet();
                addCheckin();
                saveForm();
            }
        });
    }

    private void loginWithFacebook() {
        ISFApplication.getStoreService().loginWithFacebook("100000001", "deniz", "deniz@mail.example", new ISFStoreService.LoginWithFacebookListener() {
            @Override
            public void onComplete(JSONObject jsonObject) {
                Log.d(TAG, "loginWithFacebook.onComplete:" + jsonObject);
                // Must run before the add calls below, since each of their tasks reads the current
                // user's id from the user table.
                ISFApplication.getStoreDatabase().getUserTable().updateUserFromJSONObject(jsonObject);
                showActions();
                addPhoto();
                addTweet();
                addCheckin();
                saveForm();
            }
        });
    }

    private void addPhoto() {
        ISFApplication.getStoreService().addPhoto("photo", "Facebook", "imageUrl", new ISFStoreService.AddPhotoListener() {
            @Override
            public void onComplete(ISFPhoto isfPhoto, Boolean didWin) {
                Log.d(TAG, "addPhoto.onComplete:" + isfPhoto);
            }
        });
    }

    private void addTweet() {
        ISFApplication.getStoreService().addTweet("twitttext", new ISFStoreService.AddTweetListener() {
            @Override
            public void onComplete(ISFTweet isfTweet, Boolean didWin) {
                Log.d(TAG, "addTweet.onComplete:" + isfTweet);
            }
        });
    }

    private void addCheckin() {
        ISFApplication.getStoreService().addCheckin("checkinText", "11", new ISFStoreService.AddCheckinListener() {
            @Override
            public void onComplete(ISFCheckin isfCheckin, Boolean didWin) {
                Log.d(TAG, "addCheckin.onComplete:" + isfCheckin);
            }
        });
    }

    private void saveForm() {
        ISFApplication.getStoreService().saveForm("a", "e", "p", "ad", new ISFStoreService.SaveFormListener() {
            @Override
            public void onComplete(JSONObject jsonObject) {
                Log.d(TAG, "saveForm.onComplete:" + jsonObject);
                // The form answer is handed to the user table just like a login answer.
                ISFApplication.getStoreDatabase().getUserTable().updateUserFromJSONObject(jsonObject);
            }
        });
    }
}
