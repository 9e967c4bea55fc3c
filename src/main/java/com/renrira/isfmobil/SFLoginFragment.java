/*
 * Sign-in screen offering Facebook or Twitter. Either path gets a social identity, sends it to the
 * store service, and when the reply holds a "user" object, copies that object into the current
 * user row and asks the activity to show the actions fragment. One spinner, built in onCreateView,
 * is shared by both paths: it is shown while the store request is pending and dismissed when it
 * answers.
 */
package com.renrira.isfmobil;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import db.ISFUserTable;

import helper.TwitterHelper;

import model.ISFUser;

import org.json.JSONException;
import org.json.JSONObject;

import service.ISFStoreService;

import twitter4j.auth.AccessToken;

public class SFLoginFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "SFLoginFragment";
    private ProgressDialog spinner;
    /**
     * Cached by getShopingFunActivity on its first call.
     */
    private ShopingFunActivity shopingFunActivity;


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sf_login_fragment, container, false);

        ImageButton buttonFacebook = (ImageButton) view.findViewById(R.id.sf_login_facebook_button);
        buttonFacebook.setOnClickListener(this);

        ImageButton buttonTwitter = (ImageButton) view.findViewById(R.id.sf_login_twitter_button);
        buttonTwitter.setOnClickListener(this);


        // Built here because it needs the activity; the login handlers assume onCreateView has run
        // before any click.
        spinner = new ProgressDialog(getActivity());
        spinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        spinner.setMessage(getResources().getString(R.string.waiting));
        spinner.setCanceledOnTouchOutside(false);

        return view;
    }

    public ShopingFunActivity getShopingFunActivity() {
        if (shopingFunActivity == null) {
            shopingFunActivity = (ShopingFunActivity) getActivity();
        }
        return shopingFunActivity;
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sf_login_facebook_button:
                loginFacebook();
                break;
            case R.id.sf_login_twitter_button:
                loginTwitter();
                break;
        }
    }

    private void loginFacebook() {
        Log.d(TAG, "loginFacebook");
        // The callback can run on each change of session state; each time it finds the session
        // open, it shows the spinner and fetches the user.
        Session.openActiveSession(getActivity(), true, new Session.StatusCallback() {
            public void call(final Session session, SessionState state, Exception exception) {
                Log.d(TAG, "session.isOpened():" + session.isOpened());
                if (session.isOpened()) {
                    spinner.show();

                    Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {
                        public void onCompleted(GraphUser user, Response response) {

                            Log.d(TAG, "Request.executeMeRequestAsync.onCompleted:");

                            if (user != null) {

                                Log.d(TAG, "Hello " + user.getName() + "!" + user.getId());
                                loginWithFacebook(user);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Sends the Facebook id and name, plus a fixed third argument, to the store service.
     */
    private void loginWithFacebook(GraphUser user) {
        String fbId = user.getId();
        ISFApplication.getStoreService().loginWithFacebook(fbId, user.getName(), "  ", new ISFStoreService.LoginWithFacebookListener() {
            public void onComplete(JSONObject jsonObject) {
                spinner.dismiss();
                // A failed request answers null: the sign-in page stays as it is.
                if (jsonObject == null) {
                    return;
                }

                // A reply without a "user" object throws JSONException, which is caught with
                // nothing done, so the user row and the screen stay unchanged.
                try {
                    JSONObject userObject = jsonObject.getJSONObject("user");
                    ISFUserTable userTable = ISFApplication.getStoreDatabase().getUserTable();

                    // The server fields are read into the existing current-user row, which is then
                    // written back; no new row is inserted.
                    ISFUser user = userTable.getCurrentUser();
                    user.readFromJSONObject(userObject);
                    userTable.update(user);
                    getShopingFunActivity().showActionsFragment();

                } catch (JSONException e) {
                }

            }
        });

    }

    /**
     * The spinner appears only after a token arrives; a null token or an error dismisses it.
     */
    private void loginTwitter() {
        Log.i(TAG, "loginTwitter");
        getShopingFunActivity().getTwitterHelper().login(new TwitterHelper.LoginListener() {
            public void onComplete(AccessToken accessToken) {

                if (accessToken != null) {
                    spinner.show();
                    loginWithTwitter(accessToken);
                } else {
                    spinner.dismiss();
                }
            }

            public void onError() {
                spinner.dismiss();
            }
        });
    }

    private void loginWithTwitter(AccessToken accessToken) {
        // The numeric user id is sent as a decimal string together with the screen name; the reply
        // is handled the same way as in loginWithFacebook.
        ISFApplication.getStoreService().loginWithTwitter(String.valueOf(accessToken.getUserId()),
                accessToken.getScreenName(), new ISFStoreService.LoginWithTwitterListener() {

                    public void onComplete(JSONObject jsonObject) {
                        Log.d(TAG, "loginWithTwitter.onComplete:" + jsonObject);

                        spinner.dismiss();
                        if (jsonObject == null) {
                            return;
                        }

                        try {
                            JSONObject userObject = jsonObject.getJSONObject("user");
                            ISFUserTable userTable = ISFApplication.getStoreDatabase().getUserTable();

                            ISFUser user = userTable.getCurrentUser();
                            user.readFromJSONObject(userObject);
                            userTable.update(user);
                            getShopingFunActivity().showActionsFragment();

                        } catch (JSONException e) {
                        }

                    }
                });


    }


}
