/*
 * Drives the Twitter and Foursquare flows of ShopingFunActivity, TwitterHelper, FoursquareHelper
 * and FoursquareActivity against the server replacement, by clicking real buttons and reading
 * dialogs through ShadowDialog. setUp starts the servers, sets the award rule so that every single
 * action wins, and builds TabBarActivity before ShopingFunActivity; tearDown restores the data.
 * Every sign-in goes through signInPage, which waits for a dialog holding a WebView and lets
 * AppRun.followSignInPage act as the browser. Table counts are read before an action and compared
 * after it, so rows left by other work do not matter.
 */
package com.renrira.isfmobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import helper.FoursquareHelper;
import helper.TwitterHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

import model.ISFPhoto;
import model.ISFPoint;
import model.ISFUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import twitter4j.auth.AccessToken;

@RunWith(RobolectricTestRunner.class)
public class TwitterFoursquareTest {
    /**
     * Built again for each test in setUp, after TabBarActivity.
     */
    private ShopingFunActivity shoppingFun;

    @Before
    public void setUp() throws Exception {
        AppRun.startServers();
        // everyActions 1 makes every tweet, photo or check-in win, and the tests wait for the
        // resulting AwardDialog.
        AppRun.changeData(data -> data.getJSONObject("award").put("everyActions", 1));
        Robolectric.buildActivity(TabBarActivity.class).setup();
        shoppingFun = Robolectric.buildActivity(ShopingFunActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        AppRun.restoreData();
    }

    private static ISFUser user() {
        return ISFApplication.getStoreDatabase().getUserTable().getCurrentUser();
    }

    /**
     * Waits for the sign-in page and plays the browser on it.
     */
    private static int signInPage() throws Exception {
        // Both checks are needed, because until the page opens the latest dialog may lack a
        // WebView, as the Foursquare login dialog does.
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null && AppRun.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class) != null);
        Dialog page = ShadowDialog.getLatestDialog();
        int status = AppRun.followSignInPage(AppRun.find(page.getWindow().getDecorView(), WebView.class));
        // The page must close itself once the browser flow ends.
        assertFalse(page.isShowing());
        return status;
    }

    private void signInWithTwitter() throws Exception {
        shoppingFun.findViewById(R.id.sf_login_twitter_button).performClick();
        signInPage();
        // The test treats the tweet button's appearance as the end of sign-in.
        AppRun.waitFor(() -> shoppingFun.findViewById(R.id.sf_actions_tweet_button) != null);
    }

    @Test
    public void twitterSignInLogsInOnServerAndSecondNeedsNoPage() throws Exception {
        signInWithTwitter();
        // These account values come from the replacement's sign-in page.
        assertEquals("10000001", user().getTwitterId());
        assertEquals("denizyilmaz", user().getName());
        assertNotNull(user().getId());

        final AccessToken[] again = new AccessToken[1];
        new TwitterHelper(shoppingFun).login(new TwitterHelper.LoginListener() {
            public void onComplete(AccessToken accessToken) {
                again[0] = accessToken;
            }

            public void onError() {
            }
        });
        // These are checked without waiting: after the first sign-in, login must call onComplete
        // before it returns and show no page.
        assertEquals(10000001L, again[0].getUserId());
        assertEquals("denizyilmaz", again[0].getScreenName());
    }

    @Test
    public void closedSignInPageIsRefusedSignIn() throws Exception {
        final boolean[] refused = new boolean[1];
        new TwitterHelper(shoppingFun).login(new TwitterHelper.LoginListener() {
            public void onComplete(AccessToken accessToken) {
            }

            public void onError() {
                refused[0] = true;
            }
        });
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // Dismissing the sign-in dialog, instead of finishing its page, must end in onError and
        // leave Foursquare signed out.
        ShadowDialog.getLatestDialog().dismiss();
        AppRun.waitFor(() -> refused[0]);
        assertFalse(new FoursquareHelper(shoppingFun).hasLogin());
    }

    @Test
    public void tweetIsPostedAddedAndAwardedAndFailedPostKeepsDialog() throws Exception {
        signInWithTwitter();
        shoppingFun.findViewById(R.id.sf_actions_tweet_button).performClick();
        Dialog tweetDialog = ShadowDialog.getLatestDialog();
        assertTrue(tweetDialog instanceof TweetDialog);
        EditText text = (EditText) tweetDialog.findViewById(R.id.tweet_edit_text);
        // The text box opens with the fixed hashtag prefix and a trailing space.
        assertEquals("#\u0192\u221eSF ", text.getText().toString());
        // The random suffix keeps the status new on each run, since the same status is sent twice
        // below on purpose.
        String message = "#\u0192\u221eSF shopping " + UUID.randomUUID();
        text.setText(message);
        long tweets = ISFApplication.getStoreDatabase().getTweetTable().getCount();
        tweetDialog.findViewById(R.id.send_button).performClick();
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AwardDialog);
        assertFalse(tweetDialog.isShowing());
        assertEquals(tweets + 1, ISFApplication.getStoreDatabase().getTweetTable().getCount());
        // The count text view shows the table's new count.
        assertEquals(String.valueOf(tweets + 1), ((TextView) shoppingFun.findViewById(R.id.tweet_count_text_view)).getText().toString());

        // Twitter refuses the same status twice: the dialog stays open with its text
        shoppingFun.findViewById(R.id.sf_actions_tweet_button).performClick();
        final Dialog again = ShadowDialog.getLatestDialog();
        ((EditText) again.findViewById(R.id.tweet_edit_text)).setText(message);
        again.findViewById(R.id.send_button).performClick();
        // The last shown dialog is taken to be the send's ProgressDialog; once it is gone the
        // refused post has ended, and the tweet dialog must still be showing.
        AppRun.waitFor(() -> !((ProgressDialog) ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 1)).isShowing());
        assertTrue(again.isShowing());
        assertEquals(message, ((EditText) again.findViewById(R.id.tweet_edit_text)).getText().toString());
        assertEquals(tweets + 1, ISFApplication.getStoreDatabase().getTweetTable().getCount());
    }

    @Test
    public void photoSharedOnTwitterIsAddedAsTwitterPhoto() throws Exception {
        signInWithTwitter();
        shoppingFun.findViewById(R.id.sf_actions_photo_button).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(shoppingFun).getNextStartedActivityForResult();
        // The photo button starts the camera for a result; the test plays the camera by writing
        // three bytes at the EXTRA_OUTPUT path, so a file exists there.
        File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[] { 1, 2, 3 });
        }
        // The test delivers RESULT_OK to the activity, which opens the share dialog.
        shadowOf(shoppingFun).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.twitter_button).performClick();
        Dialog tweetDialog = ShadowDialog.getLatestDialog();
        assertTrue(tweetDialog instanceof TweetDialog);
        ((EditText) tweetDialog.findViewById(R.id.tweet_edit_text)).setText("my photo " + UUID.randomUUID());
        tweetDialog.findViewById(R.id.send_button).performClick();
        // The share dialog closing marks the end, and the newest photo must be of type Twitter and
        // keep the tweet text.
        AppRun.waitFor(() -> !share.isShowing());
        ISFPhoto added = ISFApplication.getStoreDatabase().getPhotoTable().getAll().get((int) ISFApplication.getStoreDatabase().getPhotoTable().getCount() - 1);
        assertEquals("Twitter", added.getType());
        assertTrue(added.getText().startsWith("my photo"));
    }

    @Test
    public void checkinAsksFoursquareSignInOnceThenChecksInAtPickedPoint() throws Exception {
        signInWithTwitter();
        final boolean[] fetched = new boolean[1];
        // Fetching the store first gives the point picker rows to choose from.
        ISFApplication.getStoreService().fetchStore(json -> fetched[0] = true);
        AppRun.waitFor(() -> fetched[0]);

        shoppingFun.findViewById(R.id.sf_actions_checkin_button).performClick();
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login instanceof FoursquareLoginDialog);
        // The first check-in asks for Foursquare sign-in; when that finishes, the login dialog
        // closes and the check-in dialog opens.
        login.findViewById(R.id.foursquare_button).performClick();
        signInPage();
        assertFalse(login.isShowing());
        Dialog checkinDialog = ShadowDialog.getLatestDialog();
        assertTrue(checkinDialog instanceof FoursquareCheckinDialog);
        Button done = (Button) checkinDialog.findViewById(R.id.done_button);
        // Done is disabled until a point is chosen.
        assertFalse(done.isEnabled());

        checkinDialog.findViewById(R.id.choose_point_button).performClick();
        ShadowActivity.IntentForResult pickerIntent = shadowOf(shoppingFun).getNextStartedActivityForResult();
        assertEquals(ShopingFunActivity.ACTION_POINT_PICKER, pickerIntent.requestCode);
        // The picker is built from the intent ShopingFunActivity started, and its result code and
        // intent are handed back through receiveResult, as Android would do.
        PointPickerActivity picker = Robolectric.buildActivity(PointPickerActivity.class, pickerIntent.intent).setup().get();
        picker.getListView().performItemClick(null, 3, 3);
        shadowOf(shoppingFun).receiveResult(pickerIntent.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertTrue(done.isEnabled());
        // The choose button then shows the name of the picked point.
        assertEquals("Istiklal Avenue", ((Button) checkinDialog.findViewById(R.id.choose_point_button)).getText().toString());

        long checkins = ISFApplication.getStoreDatabase().getCheckinTable().getCount();
        done.performClick();
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AwardDialog);
        assertFalse(checkinDialog.isShowing());
        assertEquals(checkins + 1, ISFApplication.getStoreDatabase().getCheckinTable().getCount());
        assertEquals(String.valueOf(checkins + 1), ((TextView) shoppingFun.findViewById(R.id.checkin_count_text_view)).getText().toString());

        // signed in now: the next check-in goes straight to the check-in dialog
        shoppingFun.findViewById(R.id.sf_actions_checkin_button).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof FoursquareCheckinDialog);
    }

    @Test
    public void checkinAtUnknownVenueOrWithoutTokenIsRefused() throws Exception {
        final FoursquareHelper helper = new FoursquareHelper(shoppingFun);
        final String[] outcome = new String[1];
        FoursquareHelper.CheckinListener listener = new FoursquareHelper.CheckinListener() {
            public void onComplete(Boolean status) {
                outcome[0] = "checked in";
            }

            public void onError() {
                outcome[0] = "refused";
            }
        };
        // Without Foursquare sign-in, this check-in must be refused.
        helper.checkin("4b780e35f964a520c0b32ee3", listener);
        AppRun.waitFor(() -> outcome[0] != null);
        assertEquals("refused", outcome[0]);

        helper.login(new FoursquareHelper.LoginListener() {
            public void onComplete() {
            }

            public void onError() {
            }
        });
        signInPage();
        assertTrue(helper.hasLogin());
        // outcome is reset so that the wait below sees only the second answer.
        outcome[0] = null;
        helper.checkin("no-such-venue", listener);
        AppRun.waitFor(() -> outcome[0] != null);
        assertEquals("refused", outcome[0]);
    }

    @Test
    public void foursquareActivitySignsInAndChecksInAtItsVenue() throws Exception {
        FoursquareActivity activity = Robolectric.buildActivity(FoursquareActivity.class).setup().get();
        activity.findViewById(R.id.login_button).performClick();
        signInPage();
        activity.findViewById(R.id.checkin_button).performClick();
        // FoursquareActivity reports through the log, so the test waits for onCheckin:true under
        // the activity's tag, then checks that login:onComplete was logged too.
        AppRun.waitFor(() -> ShadowLog.getLogsForTag("FoursquareActivity").stream().anyMatch(log -> log.msg.equals("onCheckin:true")));
        assertTrue(ShadowLog.getLogsForTag("FoursquareActivity").stream().anyMatch(log -> log.msg.equals("login:onComplete")));
    }
}
