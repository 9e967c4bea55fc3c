/*
 * Dialog that shares the photo file at photoPath to Facebook, Twitter or Instagram. The Facebook
 * path opens a session, makes sure it has publish permission, uploads the file, then records the
 * photo with the store service and shows an award if a coupon was won. The Twitter path logs in,
 * then opens a tweet dialog with the file attached, and closes this dialog when that one
 * completes. The Instagram path sends the file straight to the app if it is installed, and shows a
 * toast otherwise.
 */
package com.renrira.isfmobil;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;

import helper.TwitterHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import model.ISFPhoto;

import service.ISFStoreService;

import twitter4j.auth.AccessToken;

public class SharePhotoDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = "SharePhotoDialog";
    private ShopingFunActivity shopingFunActivity;
    private String photoPath;

    /**
     * The window feature is requested before setContentView because features cannot be requested
     * once content is set; the transparent background leaves only the layout's own drawing
     * visible.
     */
    public SharePhotoDialog(ShopingFunActivity shopingFunActivity, String photoPath) {
        super(shopingFunActivity);
        this.shopingFunActivity = shopingFunActivity;
        this.photoPath = photoPath;
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.share_photo_dialog);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ImageButton closeButton = (ImageButton) findViewById(R.id.close_button);
        closeButton.setOnClickListener(this);

        ImageButton facebookButton = (ImageButton) findViewById(R.id.facebook_button);
        facebookButton.setOnClickListener(this);

        ImageButton twitterButton = (ImageButton) findViewById(R.id.twitter_button);
        twitterButton.setOnClickListener(this);

        ImageButton instagramButton = (ImageButton) findViewById(R.id.instagram_button);
        instagramButton.setOnClickListener(this);

    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_button:
                dismiss();
                break;
            case R.id.facebook_button:
                sendFacebookImage();
                break;
            case R.id.twitter_button:
                showTweetDialog();
                break;
            case R.id.instagram_button:
                shareWithInstagram();
                break;
        }

    }

    private void sendFacebookImage() {
        final ProgressDialog spinner;
        spinner = new ProgressDialog(shopingFunActivity);
        spinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        spinner.setMessage(shopingFunActivity.getResources().getString(R.string.sending));
        spinner.setCanceledOnTouchOutside(false);

        // Runs once the store service has recorded the photo: closes the spinner and this dialog,
        // refreshes the action counts, and shows an award with the photo id in the first slot when
        // a coupon was won.
        final ISFStoreService.AddPhotoListener addPhotoListener = new ISFStoreService.AddPhotoListener() {
            public void onComplete(ISFPhoto photo, Boolean didWinKupon) {
                Log.d(TAG, "addPhotoListener.onComplete:didWinKupon:" + didWinKupon);
                spinner.dismiss();
                dismiss();
                ISFApplication.updateActionCount();

                if (didWinKupon) {
                    AwardDialog awardDialog = new AwardDialog(shopingFunActivity, photo.getId(), "0", "0");
                    awardDialog.show();
                }

            }
        };

        // Shown before the session opens, so it also covers any Facebook login screen.
        spinner.show();

        Session.openActiveSession(shopingFunActivity, true, new Session.StatusCallback() {
            public void call(Session session, SessionState sessionState, Exception e) {

                Log.d(TAG, "session.isOpened():" + session.isOpened());
                if (session.isOpened()) {
                    // Without publish_actions, this pass only requests the permission; the upload
                    // runs only on a later call of this callback that finds the permission
                    // granted.
                    if (!hasPermission(session, "publish_actions")) {
                        Log.d(TAG, "request permission");
                        List<String> permissions = new ArrayList<String>();
                        permissions.add("publish_actions");
                        Session.NewPermissionsRequest newPermissionRequest = new Session.NewPermissionsRequest(shopingFunActivity, permissions);
                        session.requestNewPublishPermissions(newPermissionRequest);
                    } else {
                        Log.d(TAG, "publishFoto");
                        File file = new File(photoPath);
                        try {
                            // newUploadPhotoRequest throws FileNotFoundException when the file at
                            // photoPath is missing, and that path only dismisses the spinner.
                            Request request = Request.newUploadPhotoRequest(Session.getActiveSession(), file, new Request.Callback() {
                                public void onCompleted(Response response) {
                                    Log.d(TAG, "response.getGraphObject():" + response.getGraphObject());
                                    // A successful upload is followed by recording the photo with
                                    // the store service; a Facebook error just closes the spinner
                                    // and leaves this dialog open.
                                    if (response.getError() == null) {
                                        spinner.show();
                                        ISFApplication.getStoreService().addPhoto("fotoText", "Facebook", "image", addPhotoListener);
                                    } else {
                                        spinner.dismiss();
                                    }
                                }
                            });
                            request.executeAsync();
                        } catch (FileNotFoundException e1) {
                            spinner.dismiss();
                            e1.printStackTrace();
                        }
                    }
                } else {
                    // A session that is not open closes both the spinner and this dialog.
                    spinner.dismiss();
                    dismiss();
                }
            }
        });
    }

    /**
     * Exact, case-sensitive match against every permission the session holds; true on the first
     * match.
     */
    private Boolean hasPermission(Session session, String permission) {
        List<String> permissions = session.getPermissions();

        for (String p : permissions) {
            if (p.equals(permission)) {
                return true;
            }
        }

        return false;
    }


    private void showTweetDialog() {
        // With no token, or on error, nothing happens and this dialog stays open; once a token
        // arrives, it closes only when the tweet dialog reports completion.
        shopingFunActivity.getTwitterHelper().login(new TwitterHelper.LoginListener() {
            public void onComplete(AccessToken accessToken) {
                Log.d(TAG, "onLogin:" + accessToken);

                if (accessToken != null) {
                    TweetDialog.TweetDialogListener tweetDialogListener = new TweetDialog.TweetDialogListener() {
                        public void onComplete() {
                            dismiss();
                        }
                    };

                    File file = new File(photoPath);

                    TweetDialog tweetDialog = new TweetDialog(shopingFunActivity, "#\u0192\u221eSF ", file, tweetDialogListener);
                    tweetDialog.show();

                }

            }

            public void onError() {

            }
        });
    }

    /**
     * setPackage sends the intent straight to Instagram without a chooser; the stream extra is the
     * file's absolute path parsed as a Uri.
     */
    private void shareWithInstagram() {

        if (verificaInstagram()) {
            File fotoCriada = new File(photoPath);
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");
            share.putExtra(Intent.EXTRA_STREAM, Uri.parse(fotoCriada.getAbsolutePath()));
            share.setPackage("com.instagram.android");
            shopingFunActivity.startActivity(share);
        } else {
            Toast.makeText(shopingFunActivity, shopingFunActivity.getString(R.string.instagram_install), Toast.LENGTH_LONG).show();
        }

    }

    private boolean verificaInstagram() {
        boolean instalado = false;
        try {
            // getApplicationInfo throws NameNotFoundException when the package is not installed,
            // and that exception maps to false.
            shopingFunActivity.getPackageManager().getApplicationInfo("com.instagram.android", 0);
            instalado = true;
        } catch (PackageManager.NameNotFoundException e) {
            instalado = false;
        }
        return instalado;
    }
}
