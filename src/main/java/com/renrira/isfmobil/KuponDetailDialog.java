/*
 * Shows a brand coupon's image in a title-less dialog on a transparent window. Once the dialog is
 * showing, it opens a progress spinner and starts a background task that downloads the image. The
 * bitmap then goes into the image view on the UI thread and the spinner closes. When coupons are
 * not to be shown, the container is shortened to 320 dp and the show-coupon button is hidden.
 * Otherwise that button opens the lottery screen. The close button dismisses the dialog.
 */
package com.renrira.isfmobil;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import model.ISFBrandKupon;

public class KuponDetailDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = "KuponDetailDialog";

    private ProgressDialog spinner;
    private ISFBrandKupon brandKupon;

    public KuponDetailDialog(Activity activity, ISFBrandKupon brandKupon, Boolean isShowKupons) {
        super(activity);
        this.brandKupon = brandKupon;
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.kupon_detail_dialog);

        if (!isShowKupons) {
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.container);
            ViewGroup.LayoutParams params = layout.getLayoutParams();
            // 320 dp is turned into pixels using the screen density, so at density 2.0 the height
            // becomes 640 px.
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, activity.getResources().getDisplayMetrics());
            params.height = height;
        }

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ImageButton closeButton = (ImageButton) findViewById(R.id.close_button);
        closeButton.setOnClickListener(this);

        ImageButton showKuponButton = (ImageButton) findViewById(R.id.show_kupon_button);
        if (!isShowKupons) {
            // INVISIBLE keeps the button's space in the layout. Its listener is still set, but an
            // invisible view receives no taps.
            showKuponButton.setVisibility(View.INVISIBLE);
        }
        showKuponButton.setOnClickListener(this);
        
        // The spinner and the image load start only once the dialog is showing, so the spinner
        // opens on top of it.
        DialogInterface.OnShowListener onShowListener = new DialogInterface.OnShowListener() {
            public void onShow(DialogInterface dialog) {
                Log.d(TAG, "onShowListener.onShow");
                // Created here, so onLoadImage depends on onShow having run before the task
                // finishes.
                spinner = new ProgressDialog(getContext());
                spinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
                spinner.setMessage(getContext().getResources().getString(R.string.waiting));
                spinner.setCanceledOnTouchOutside(false);
                spinner.show();

                loadImage();
            }
        };
        setOnShowListener(onShowListener);

    }

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart");
    }

    private void loadImage() {
        String url = brandKupon.getLocalizedAndScaledImageUrl();
        // Each call starts a new task, so each time the dialog is shown the image is downloaded
        // again.
        new LoadImageTask().execute(url);
    }

    /**
     * Called from onPostExecute on the UI thread, where views may be touched. A null bitmap, from
     * a failed download or decode, leaves the image view empty.
     */
    private void onLoadImage(Bitmap bitmap) {
        ImageView kuponImageView = (ImageView) findViewById(R.id.kupon_image_view);
        kuponImageView.setImageBitmap(bitmap);
        spinner.dismiss();
    }

    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.close_button:
                dismiss();
               break;
            case R.id.show_kupon_button:
                showKupons();
                break;
        }
    }

    private void showKupons() {
        // Started from the dialog's context, which is based on the activity passed to the
        // constructor.
        Intent intent = new Intent(getContext(), LotteryActivity.class);
        getContext().startActivity(intent);
    }


    // loadTask
    private class LoadImageTask extends AsyncTask<String, Void, Bitmap> {

        /**
         * Runs off the UI thread and uses only the first argument. URL and IO errors are caught,
         * and the method then returns null.
         */
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            try {
                // The argument is appended to the server base (the isf.serverUrl setting), so it must be
                // a relative path.
                String urlString = System.getProperty("isf.serverUrl", "http://www.app-server.example/public/") + params[0];
                URL url = new URL(urlString);
                // decodeStream returns null when the data is not a decodable image.
                bitmap = BitmapFactory.decodeStream(url.openConnection().getInputStream());
            } catch(MalformedURLException e) {
            } catch(IOException e) {
            }
            return bitmap;
        }
        protected void onPostExecute(Bitmap bitmap) {
            onLoadImage(bitmap);
        }
    }

}
