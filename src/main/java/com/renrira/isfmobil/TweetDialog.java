/*
 * Lets the user edit and send a tweet, optionally with a photo preview, from the shopping-fun
 * activity. Send picks a text tweet or an image tweet and posts it through the activity's shared
 * TwitterHelper. After Twitter succeeds, it records the action with ISFStoreService, refreshes the
 * action count, notifies the optional TweetDialogListener and shows an AwardDialog if a kupon was
 * won. A spinner that outside touches cannot cancel covers the whole chain. When Twitter reports
 * an error, only the spinner closes, so this dialog stays open and the user can try again.
 */
package com.renrira.isfmobil;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import helper.TwitterHelper;
import helper.TwitterHelper.TweetImageListener;
import helper.TwitterHelper.TweetMessageListener;

import java.io.File;

import model.ISFPhoto;
import model.ISFTweet;

import service.ISFStoreService;
import service.ISFStoreService.AddPhotoListener;
import service.ISFStoreService.AddTweetListener;

import twitter4j.Status;

public class TweetDialog extends Dialog implements android.view.View.OnClickListener {
	private static final String TAG = "TweetDialog";
	
	private ShopingFunActivity shopingFunActivity;
	private File file;
	private EditText tweetEditText;
	private TweetDialogListener tweetDialogListener;

	/**
	 * message must not be null, because its length places the cursor. file may be null, which
	 * hides the image view and sends text only.
	 */
	public TweetDialog(ShopingFunActivity shopingFunActivity, String message, File file, TweetDialogListener tweetDialogListener) {
		super(shopingFunActivity);
		this.shopingFunActivity = shopingFunActivity;
		this.file = file;
		this.tweetDialogListener = tweetDialogListener;
        setContentView(R.layout.tweet_dialog);
        setTitle(R.string.send_tweet);

        ImageView imageView = (ImageView)findViewById(R.id.image_view);
        if (file != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at full color depth, halved until no wider than the screen, so a
            // full-size camera photo fits in memory. If decoding fails, the image view is simply
            // left empty.
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);
            options.inSampleSize = 1;
            // Example: a 3264-pixel-wide photo on a 720-pixel screen gives 3264, 1632, 816, then
            // 408, so inSampleSize ends at 8.
            while (options.outWidth / options.inSampleSize > shopingFunActivity.getResources().getDisplayMetrics().widthPixels) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
            imageView.setImageBitmap(bitmap);
        }
        else {
        	imageView.setVisibility(View.GONE);
        }
        
        tweetEditText = (EditText)findViewById(R.id.tweet_edit_text);
        tweetEditText.setText(message);
        tweetEditText.setSelection(message.length());
        
        Button cancelButton = (Button)findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(this);
        
        Button sendButton = (Button)findViewById(R.id.send_button);
        sendButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.send_button:
			sendTweet();
			break;
		case R.id.cancel_button:
			dismiss();
			break;
		}
	}

	private void sendTweet() {
		// The mode depends on whether the constructor got a file, and the text is read at send
		// time, so the user's edits are sent.
		if (file != null) {
			sendTweetImage(tweetEditText.getText().toString(), file);
		}
		else {
			sendTweetMessage(tweetEditText.getText().toString());
		}
	}
	
	private void sendTweetMessage(final String message) {
        final ProgressDialog spinner = new ProgressDialog(shopingFunActivity);
        spinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        spinner.setMessage(shopingFunActivity.getResources().getString(R.string.sending));
    	spinner.setCanceledOnTouchOutside(false);

		final AddTweetListener addTweetListener = new AddTweetListener() {
			@Override
			public void onComplete(ISFTweet tweet, Boolean didWinKupon) {
				spinner.dismiss();
				TweetDialog.this.dismiss();
				if (tweetDialogListener != null) {
					tweetDialogListener.onComplete();
				}
				
				ISFApplication.updateActionCount();
				
				Log.d(TAG, "addTweetListener:didWinKupon:" + didWinKupon);
				// The tweet id goes in the AwardDialog's second argument with "0" in the others,
				// while the image path puts the photo id first.
				if (didWinKupon) {
					AwardDialog awardDialog = new AwardDialog(shopingFunActivity, "0", tweet.getId(), "0");
					awardDialog.show();
				}
			}
		};
		TweetMessageListener tweetMessageListener = new TweetMessageListener() {
			@Override
			public void onError() {
				spinner.dismiss();
			}
			@Override
			public void onComplete(Status status) {
				// A null status counts as failure: only the spinner closes, and nothing is
				// recorded with the store service.
				if (status != null) {
					ISFApplication.getStoreService().addTweet(message, addTweetListener);
				}
				else {
					spinner.dismiss();
				}
			}
		};

		// The spinner shows before posting, and each callback here either dismisses it or hands
		// off to one that does.
		spinner.show();
		shopingFunActivity.getTwitterHelper().tweetMessage(message, tweetMessageListener);
	}
	
	private void sendTweetImage(final String message, final File f) {

        final ProgressDialog spinner = new ProgressDialog(shopingFunActivity);
        spinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        spinner.setMessage(shopingFunActivity.getResources().getString(R.string.sending));
    	spinner.setCanceledOnTouchOutside(false);

		final AddPhotoListener addPhotoListener = new AddPhotoListener() {
			@Override
			public void onComplete(ISFPhoto photo, Boolean didWinKupon) {
				spinner.dismiss();
				TweetDialog.this.dismiss();

				ISFApplication.updateActionCount();
				
				if (tweetDialogListener != null) {
					tweetDialogListener.onComplete();
				}

				if (didWinKupon) {
					AwardDialog awardDialog = new AwardDialog(shopingFunActivity, photo.getId(), "0", "0");
					awardDialog.show();
				}
			}
		};
		TweetImageListener tweetImageListener = new TweetImageListener() {
			@Override
			public void onComplete(Status status) {
				Log.d(TAG, "sendTweetImage.onComplete");
				// Unlike the text path, status is not checked, so the photo is recorded whenever
				// Twitter reports completion.
				ISFApplication.getStoreService().addPhoto(message, "Twitter", "image", addPhotoListener);
			}
			@Override
			public void onError() {
				Log.d(TAG, "sendTweetImage.onError");
				spinner.dismiss();
			}
		};

		spinner.show();
		shopingFunActivity.getTwitterHelper().tweetImage(f, message, tweetImageListener);
	}
	
	/**
	 * Called only after the store service confirms the tweet or photo, right after this dialog is
	 * dismissed; failures never reach it.
	 */
	public interface TweetDialogListener {
		public void onComplete();
	}
}
