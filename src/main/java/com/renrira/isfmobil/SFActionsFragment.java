/*
 * Shows a map of store points centred on the point nearest the user, and offers three actions:
 * photo, tweet and check-in. onCreateView wires the buttons, takes the map from a fragment looked
 * up by id, asks for a network location fix and installs an application-wide listener that rereads
 * the photo, tweet and check-in counts from the store database. The first location fix stops
 * further updates, then showClosestPoint moves the camera and redraws every marker; if updates
 * cannot be requested, the default location is used at once. A check-in runs from an optional
 * Foursquare login dialog to the check-in dialog, then the Foursquare check-in, then the store
 * service, and can end in an award dialog. onDestroyView undoes both registrations.
 */
package com.renrira.isfmobil;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import helper.FoursquareHelper;
import helper.TwitterHelper;

import java.util.ArrayList;

import model.ISFBrand;
import model.ISFBrandKupon;
import model.ISFCheckin;
import model.ISFPoint;
import model.ISFUser;

import service.ISFStoreService;

import twitter4j.auth.AccessToken;

@SuppressLint("NewApi")
public class SFActionsFragment extends Fragment implements View.OnClickListener, LocationListener {
    private static final String TAG = "SFActionsFragment";
    /**
     * Position used to pick the nearest point; each fix in onLocationChanged replaces it.
     */
    private LatLng userLocation;
    private GoogleMap mapView;
    private LocationManager locationManager;
    /**
     * Created lazily by getFoursquareCheckinDialog and then reused, so setSelectedPoint reaches a
     * dialog only after the first check-in has been opened.
     */
    private FoursquareCheckinDialog foursquareCheckinDialog;
    /**
     * Kept so that onDestroyView clears the application-wide listener only if it is still this
     * one, and not one set by a newer view.
     */
    private ISFApplication.ActionCountUpdateListener actionCountUpdateListener;

    /**
     * Minimum time in milliseconds and distance in meters between network updates; because the
     * first fix removes the updates, they only matter until that fix arrives.
     */
    private static final long MIN_TIME = 400;
    private static final float MIN_DISTANCE = 1000;


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        final View view = inflater.inflate(R.layout.sf_actions_fragment, container, false);

        ImageButton buttonPhotoAction = (ImageButton) view.findViewById(R.id.sf_actions_photo_button);
        buttonPhotoAction.setOnClickListener(this);

        ImageButton buttonTweetAction = (ImageButton) view.findViewById(R.id.sf_actions_tweet_button);
        buttonTweetAction.setOnClickListener(this);

        ImageButton buttonCheckinAction = (ImageButton) view.findViewById(R.id.sf_actions_checkin_button);
        buttonCheckinAction.setOnClickListener(this);

        // Default location until a network location arrives
        userLocation = new LatLng(41.035017, 28.980904);

        // The map fragment is looked up by id in the fragment manager this fragment belongs to,
        // not inside the inflated view, so it must already exist there when this runs.
        SupportMapFragment supportMapFragment = (SupportMapFragment) getFragmentManager().findFragmentById(R.id.mapFragment2);
        Log.d(TAG, "mapFragment2:" + supportMapFragment);
        mapView = supportMapFragment.getMap();

        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        // With no location manager, or if the request throws, the default location is used at
        // once; otherwise nothing is drawn until the first fix arrives in onLocationChanged.
        if (locationManager != null) {
            try {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME, MIN_DISTANCE, this);
            } catch (Exception e) {
                showClosestPoint();
            }

        } else {
            showClosestPoint();
        }

        // The listener captures this fragment's view and, on every call, reads the three counts
        // straight from their tables and writes them as plain numbers.
        actionCountUpdateListener = new ISFApplication.ActionCountUpdateListener() {
            public void update() {
                TextView photoCountTextView = (TextView) view.findViewById(R.id.photo_count_text_view);
                TextView tweetCountTextView = (TextView) view.findViewById(R.id.tweet_count_text_view);
                TextView checkinCountTextView = (TextView) view.findViewById(R.id.checkin_count_text_view);

                long photoCount = ISFApplication.getStoreDatabase().getPhotoTable().getCount();
                long tweetCount = ISFApplication.getStoreDatabase().getTweetTable().getCount();
                long checkinCount = ISFApplication.getStoreDatabase().getCheckinTable().getCount();

                photoCountTextView.setText("" + photoCount);
                tweetCountTextView.setText("" + tweetCount);
                checkinCountTextView.setText("" + checkinCount);
            }
        };
        ISFApplication.setActionCountUpdateListener(actionCountUpdateListener);
        // Called once now so the counts show without waiting for the first action.
        actionCountUpdateListener.update();


        return view;
    }

    /**
     * The location updates and the count listener that onCreateView registers hold this view, so
     * they end with it.
     */
    public void onDestroyView() {
        super.onDestroyView();
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        if (ISFApplication.getActionCountUpdateListener() == actionCountUpdateListener) {
            ISFApplication.setActionCountUpdateListener(null);
        }
    }

    /**
     * Moves the camera only when a nearest point exists, then always redraws all points; with an
     * empty point table the camera stays put and the map is just cleared.
     */
    private void showClosestPoint() {
        ISFPoint point = getClosestPoint(userLocation);
        if (point != null) {
            moveLocation(point.getLatLng());
        }
        showPoints(ISFApplication.getStoreDatabase().getPointTable().getAll());
    }


    /**
     * Linear scan over every point, measuring with Location.distanceBetween in meters. The
     * comparison is strict, so on a tie the earlier point is kept. Example: points at 300 m and
     * 120 m return the 120 m point; an empty table returns null.
     */
    private ISFPoint getClosestPoint(LatLng latLng) {
        double minDistance = Double.MAX_VALUE;
        ISFPoint closestPoint = null;

        ArrayList<ISFPoint> points = ISFApplication.getStoreDatabase().getPointTable().getAll();
        for (ISFPoint point : points) {
            // distanceBetween writes the distance into result[0], so a one-element array is enough
            // here.
            float[] result = new float[1];

            Location.distanceBetween(latLng.latitude, latLng.longitude, point.getLatLng().latitude, point.getLatLng().longitude, result);
            double dist = result[0];
            if (dist < minDistance) {
                minDistance = dist;
                closestPoint = point;
            }
        }
        return closestPoint;
    }

    private void showPoints(ArrayList<ISFPoint> points) {
        // Clearing first removes markers from an earlier draw, so repeated draws do not stack
        // duplicate markers.
        mapView.clear();
        Log.d("showPoints:", points.size() + "");
        for (ISFPoint point : points) {
            addPointMarker(point);
        }

    }

    private void addPointMarker(ISFPoint point) {
        mapView.addMarker(new MarkerOptions()
                .position(point.getLatLng())
                .title(point.getName())
                .snippet("")
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_point_type)));

    }

    /**
     * Takes a single fix: updates are removed before the map is drawn, so later movement never
     * moves the camera again.
     */
    public void onLocationChanged(Location location) {
        userLocation = new LatLng(location.getLatitude(), location.getLongitude());

        locationManager.removeUpdates(this);
        showClosestPoint();
    }

    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    public void onProviderEnabled(String s) {

    }

    public void onProviderDisabled(String s) {

    }

    private void moveLocation(LatLng location) {
        Log.d(TAG, "moveLocation:mapView" + mapView);

        // Zoom level 15 around the given point; the map type is set to normal on every move.
        CameraUpdate center = CameraUpdateFactory.newLatLngZoom(location, 15);
        mapView.animateCamera(center);


        mapView.setMapType(GoogleMap.MAP_TYPE_NORMAL);

    }

    /**
     * The cast fails if the hosting activity is not a ShopingFunActivity; every action below goes
     * through it.
     */
    public ShopingFunActivity getShopingFunActivity() {
        return (ShopingFunActivity) this.getActivity();
    }

    /**
     * Passes a point to the reused check-in dialog; if that dialog has not been created yet, the
     * point is dropped.
     */
    public void setSelectedPoint(ISFPoint selectedPoint) {
        if (foursquareCheckinDialog != null) {
            foursquareCheckinDialog.setSelectedPoint(selectedPoint);
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sf_actions_photo_button:
                sharePhoto();
                break;
            case R.id.sf_actions_tweet_button:
                sendTweet();
                break;
            case R.id.sf_actions_checkin_button:
                checkin();
                break;
        }
    }

    /**
     * Checked on every resume: any form flag other than 1 opens FormActivity, so the form comes
     * back on each return to this fragment until the flag is 1.
     */
    public void onResume() {
        super.onResume();
        ISFUser user = ISFApplication.getStoreDatabase().getUserTable().getCurrentUser();
        Log.d(TAG, "onResume:user.getFormSaved():" + user.getFormSaved());
        if (user.getFormSaved() != 1) {
            Intent intent = new Intent(getActivity(), FormActivity.class);
            getActivity().startActivity(intent);
        }
    }

    private void sharePhoto() {
        getShopingFunActivity().startTakePhotoActivity();
    }

    /**
     * Only a non-null access token opens the tweet dialog; a null token or an error leaves the
     * screen unchanged.
     */
    private void sendTweet() {
        getShopingFunActivity().getTwitterHelper().login(new TwitterHelper.LoginListener() {
            public void onComplete(AccessToken accessToken) {
                Log.d(TAG, "onLogin:" + accessToken);

                if (accessToken != null) {
                    showTweetDialog();
                }

            }

            public void onError() {

            }
        });
    }

    private void showTweetDialog() {
        // Opens the dialog with a fixed starting text, no image file and no completion listener.
        TweetDialog tweetDialog = new TweetDialog(getShopingFunActivity(), "#\u0192\u221eSF ", null, null);
        tweetDialog.show();
    }

    /**
     * Users already logged in to Foursquare go straight to the check-in dialog; others see the
     * login dialog first.
     */
    private void checkin() {
        if (getShopingFunActivity().getFoursquareHelper().hasLogin()) {
            showFoursquareCheckinDialog();
        } else {
            showFoursquareLoginDialog();
        }
    }

    /**
     * The login dialog's button starts the Foursquare login; on success the login dialog closes
     * and the check-in dialog opens directly.
     */
    private void showFoursquareLoginDialog() {
        final FoursquareLoginDialog foursquareLoginDialog = new FoursquareLoginDialog(getShopingFunActivity());
        foursquareLoginDialog.show();

        final FoursquareHelper.LoginListener loginListener = new FoursquareHelper.LoginListener() {
            public void onError() {

            }

            public void onComplete() {
                foursquareLoginDialog.dismiss();
                showFoursquareCheckinDialog();
            }
        };


        final ImageButton foursquareButton = (ImageButton) foursquareLoginDialog.findViewById(R.id.foursquare_button);
        foursquareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getShopingFunActivity().getFoursquareHelper().login(loginListener);
            }
        });
    }

    /**
     * One dialog instance serves every check-in, so its state carries over until reset is called.
     */
    private FoursquareCheckinDialog getFoursquareCheckinDialog() {
        if (foursquareCheckinDialog == null) {
            foursquareCheckinDialog = new FoursquareCheckinDialog(getShopingFunActivity());
        }

        return foursquareCheckinDialog;
    }

    private void showFoursquareCheckinDialog() {
        final FoursquareCheckinDialog checkinDialog = getFoursquareCheckinDialog();
        // reset must run on each show because the dialog instance is reused from earlier
        // check-ins.
        checkinDialog.reset();
        checkinDialog.show();

        // A new spinner per show; it appears only once the done button is pressed.
        final ProgressDialog spinner;
        spinner = new ProgressDialog(getShopingFunActivity());
        spinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        spinner.setMessage(getResources().getString(R.string.waiting));
        spinner.setCanceledOnTouchOutside(false);

        Button choosePointButton = (Button) checkinDialog.findViewById(R.id.choose_point_button);
        choosePointButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The picker is started through the activity with ACTION_POINT_PICKER, so its
                // result goes to the activity, not to this fragment.
                Intent intentToStart = new Intent(getShopingFunActivity(), PointPickerActivity.class);
                getShopingFunActivity().startActivityForResult(intentToStart, ShopingFunActivity.ACTION_POINT_PICKER);
            }
        });

        // Runs after the store service records the check-in: closes the spinner and dialog,
        // refreshes the counts, and shows an award when a coupon was won. The check-in id goes in
        // the last argument, with "0" in the two before it, while the photo share passes its id
        // first.
        final ISFStoreService.AddCheckinListener addCheckinListener = new ISFStoreService.AddCheckinListener() {
            public void onComplete(ISFCheckin checkin, Boolean didWinKupon) {
                spinner.dismiss();
                checkinDialog.dismiss();
                ISFApplication.updateActionCount();

                if (didWinKupon) {
                    AwardDialog awardDialog = new AwardDialog(getShopingFunActivity(), "0", "0", checkin.getId());
                    awardDialog.show();
                }
            }
        };


        // On error it only hides the spinner. A true status records the check-in with the store
        // service, using the id of the point selected in the dialog.
        final FoursquareHelper.CheckinListener checkinListener = new FoursquareHelper.CheckinListener() {
            public void onError() {
                spinner.hide();
            }

            public void onComplete(Boolean status) {
                Log.d(TAG, "CheckinListener.onComplete:status:" + status);
                if (status) {
                    ISFApplication.getStoreService().addCheckin("checkinText", checkinDialog.getSelectedPoint().getId(), addCheckinListener);
                }
            }
        };


        // Shows the spinner, then checks in at the selected point's venue id; this relies on a
        // point having been chosen in the dialog.
        Button doneButton = (Button) checkinDialog.findViewById(R.id.done_button);
        doneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                spinner.show();
                String venueId = checkinDialog.getSelectedPoint().getVenueId();

                getShopingFunActivity().getFoursquareHelper().checkin(venueId, checkinListener);


            }
        });
    }


    /**
     * A null id or "0" means there is no coupon. The coupon and then its brand are looked up in
     * the local database, and the detail dialog opens only if both exist, with the brand attached
     * to the coupon first.
     */
    public void showBrandKupon(String brandKuponId) {
        if ((brandKuponId != null) && !brandKuponId.equals("0")) {
            ISFBrandKupon brandKupon = ISFApplication.getStoreDatabase().getBrandKuponTable().get(brandKuponId);
            Log.d(TAG, "showBrandKupon:brandKupon:" + brandKupon);

            if (brandKupon != null) {
                Log.d(TAG, "showBrandKupon:brandKupon.getBrandId():" + brandKupon.getBrandId());
                ISFBrand brand = ISFApplication.getStoreDatabase().getBrandTable().get(brandKupon.getBrandId());
                Log.d(TAG, "showBrandKupon:brand:" + brand);
                if (brand != null) {
                    brandKupon.setBrand(brand);
                    KuponDetailDialog kuponDetailDialog = new KuponDetailDialog(getShopingFunActivity(), brandKupon, true);
                    kuponDetailDialog.show();
                }
            }
        }
    }

}
