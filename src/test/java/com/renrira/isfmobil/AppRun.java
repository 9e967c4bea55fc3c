/*
 * Helpers shared by the Robolectric tests. The stub server reads DATA_FILE, a copy made under
 * target that tests may rewrite with changeData and reset with restoreData. fillStore, insertKupon
 * and signIn write straight into the app's local store. openTab, waitFor, pull, find and
 * followSignInPage drive screens and sign-in pages as the device would. startServers must run
 * before anything that talks to the server, including post.
 */
package com.renrira.isfmobil;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TabHost;

import db.ISFStoreDatabase;
import db.ISFUserTable;

import isfserver.StubServer;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import model.ISFBrand;
import model.ISFBrandKupon;
import model.ISFCheckin;
import model.ISFDistrict;
import model.ISFEvent;
import model.ISFKupon;
import model.ISFPhoto;
import model.ISFPoint;
import model.ISFTweet;
import model.ISFUser;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;

/**
 * What a run of the app needs under Robolectric: the server replacement, the content of a tab
 * (Robolectric's TabHost starts no activities), touches, waiting for the app's background tasks,
 * and a browser for the sign-in pages.
 */
final class AppRun {
    /**
     * This path and the stubs source paths are relative to the working directory, so tests must
     * run from the project root.
     */
    static final File DATA_FILE = new File("target/test-data/store.json");
    /**
     * Static, so the copy runs once per JVM: changes made by one test stay for later tests in the
     * run unless restoreData resets them.
     */
    private static boolean copied;

    private AppRun() {
    }

    /**
     * Starts the replacement on a copy of the shipped data file, which a test may change.
     */
    static void startServers() throws Exception {
        if (!copied) {
            // Kupon images go into a kupons folder beside DATA_FILE, matching the relative names
            // that fillStore gives brand kupons.
            File kupons = new File(DATA_FILE.getParentFile(), "kupons");
            kupons.mkdirs();
            Files.copy(new File("stubs/data/store.json").toPath(), DATA_FILE.toPath(), StandardCopyOption.REPLACE_EXISTING);
            // The stubs kupons folder must exist; otherwise listFiles returns null and the loop
            // throws.
            for (File image : new File("stubs/data/kupons").listFiles()) {
                Files.copy(image.toPath(), new File(kupons, image.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            copied = true;
        }
        // Called on every setUp, with the same file each time.
        StubServer.start(DATA_FILE);
    }

    interface DataChange {
        void apply(JSONObject data) throws JSONException;
    }

    /**
     * Changes the data file that the running replacement reads at each request.
     */
    static void changeData(DataChange change) throws Exception {
        // The whole file is read, changed in memory and written back.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(DATA_FILE.toPath()), StandardCharsets.UTF_8));
        change.apply(data);
        Files.write(DATA_FILE.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void restoreData() throws Exception {
        // Resets only the JSON data; the copied images are left as they are.
        Files.copy(new File("stubs/data/store.json").toPath(), DATA_FILE.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Posts a form to the app's server as another device of the user would.
     */
    static JSONObject post(String service, String form) throws Exception {
        // service is appended to the isf.serverUrl setting as is, so the setting must end where a
        // service name can follow.
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("isf.serverUrl") + service).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // For a status of 400 or more, getInputStream throws, so only successful answers come back
        // as JSON.
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /**
     * A local store as a signed-out user has it after a fetch and some actions: two districts,
     * three points, one event, a brand kupon, a photo, a tweet and a check-in, and kupons won by
     * the tweet (newest) and the check-in.
     */
    static void fillStore() {
        ISFStoreDatabase db = ISFApplication.getStoreDatabase();
        // fillStore writes through the app's own tables, so the data is there before any screen is
        // built.
        db.getDistrictTable().insert(new ISFDistrict("1", "Beyoglu", "41.0335,28.9770"));
        db.getDistrictTable().insert(new ISFDistrict("2", "Kadikoy", "40.9906,29.0290"));
        insertPoint(db, "11", "1", "Istiklal Avenue", "41.0340,28.9780");
        insertPoint(db, "12", "1", "Galata Bazaar", "41.0256,28.9741");
        insertPoint(db, "21", "2", "Bahariye Street", "40.9870,29.0280");
        ISFEvent event = new ISFEvent();
        event.setId("1");
        event.setPointId("11");
        event.setName("Opening Concert");
        event.setDateStart("2013-06-14");
        event.setDateEnd("2013-06-16");
        db.getEventTable().insert(event);
        ISFBrand brand = new ISFBrand();
        brand.setId("1");
        brand.setName("Atlas Books");
        db.getBrandTable().insert(brand);
        ISFBrandKupon brandKupon = new ISFBrandKupon();
        brandKupon.setId("1");
        brandKupon.setBrandId("1");
        brandKupon.setAmount("20 TL");
        brandKupon.setImageEnM("kupons/kupon1.png");
        brandKupon.setImageTrM("kupons/kupon1.png");
        db.getBrandKuponTable().insert(brandKupon);
        ISFPhoto photo = new ISFPhoto();
        photo.setId("101");
        photo.setType("Facebook");
        // Action dates in seconds: photo 100000, check-in 200000, tweet 300000. This fixes the
        // newest-first order the tests expect.
        photo.setDate(100000);
        db.getPhotoTable().insert(photo);
        ISFTweet tweet = new ISFTweet();
        tweet.setId("102");
        tweet.setDate(300000);
        db.getTweetTable().insert(tweet);
        ISFCheckin checkin = new ISFCheckin();
        checkin.setId("103");
        checkin.setPointId("11");
        checkin.setDate(200000);
        db.getCheckinTable().insert(checkin);
        // Kupon 201 is won by the tweet and 202 by the check-in. "0" in the other id fields means
        // no action of that kind, and createdAt repeats the action's date.
        insertKupon(db, "201", "0", "102", "0", 300000);
        insertKupon(db, "202", "0", "0", "103", 200000);
    }

    private static void insertPoint(ISFStoreDatabase db, String id, String districtId, String name, String coordinate) {
        ISFPoint point = new ISFPoint(name, coordinate);
        point.setId(id);
        point.setDistrictId(districtId);
        // Venue ids follow the point id; for example, point 11 gets venue11.
        point.setVenueId("venue" + id);
        db.getPointTable().insert(point);
    }

    static void insertKupon(ISFStoreDatabase db, String id, String photoId, String tweetId, String checkinId, long createdAt) {
        ISFKupon kupon = new ISFKupon();
        kupon.setId(id);
        // Every kupon points at the one brand kupon that fillStore inserts.
        kupon.setBrandKuponId("1");
        kupon.setPhotoId(photoId);
        kupon.setTweetId(tweetId);
        kupon.setCheckinId(checkinId);
        kupon.setCreatedAt(createdAt);
        db.getKuponTable().insert(kupon);
    }

    static void signIn(String userId, int formSaved) {
        ISFUserTable userTable = ISFApplication.getStoreDatabase().getUserTable();
        // Updates the existing current-user row in place rather than adding one; only the id and
        // the form flag vary between callers.
        ISFUser user = userTable.getCurrentUser();
        user.setId(userId);
        user.setName("Deniz Yilmaz");
        user.setEmail("deniz@mail.example");
        user.setFormSaved(formSaved);
        userTable.update(user);
    }

    /**
     * Switches the host to the tab, then builds and sets up the activity named in that tab's
     * content intent, passing it that intent. The caller's T is unchecked, so a wrong type fails
     * at the caller's assignment.
     */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T openTab(TabActivity host, int index) throws ClassNotFoundException {
        TabHost tabHost = (TabHost) host.findViewById(android.R.id.tabhost);
        tabHost.setCurrentTab(index);
        Intent intent = shadowOf(shadowOf(tabHost).getCurrentTabSpec()).getContentAsIntent();
        return (T) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /**
     * Each round idles the main looper, which delivers the results that background tasks posted,
     * then checks the condition. It sleeps 20 ms between rounds and fails after 15000 ms.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /**
     * Pulls the view down by the given number of pixels from its top and lets go.
     */
    static void pull(View view, float pixels) {
        // Touches down at (20, 5), makes four moves in equal steps and lifts at 5 + pixels. For
        // example, 200 pixels moves to y 55, 105, 155 and 205, and the last move sets the state
        // that the up acts on.
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 20, 5, 0));
        for (int step = 1; step <= 4; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE, 20, 5 + pixels * step / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 20, 5 + pixels, 0));
    }

    /**
     * Depth-first search that checks a view before its children and returns the first match, or
     * null.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Plays the browser on the sign-in page that the WebView was asked to load: follows the page's
     * redirects and hands each to the WebViewClient, as a WebView does. Returns the last status.
     */
    static int followSignInPage(WebView webView) throws Exception {
        // Starts from the address the app last asked the WebView to load.
        String url = shadowOf(webView).getLastLoadedUrl();
        while (true) {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Redirects are followed by hand so each Location can be offered to the client first,
            // as a WebView would.
            connection.setInstanceFollowRedirects(false);
            int status = connection.getResponseCode();
            String location = connection.getHeaderField("Location");
            connection.disconnect();
            // Stops at a response without Location, or at one the client claims as the callback.
            // For example, a 302 to the callback returns 302 after onCallback has run.
            if (location == null || shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, location)) {
                return status;
            }
            url = location;
        }
    }
}
