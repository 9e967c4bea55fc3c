/*
 * Drives Facebook sign-in, the saved form, photo sharing and the kupon screens end to end under
 * Robolectric, against servers that setUp starts and whose data tearDown restores. Each test first
 * builds a TabBarActivity, then usually a ShopingFunActivity through signInWithFacebook, whose
 * controller and activity fields the later helpers reuse. Results between screens are passed by
 * hand: the test reads the intent a screen started, builds that activity from it, presses its
 * buttons, then hands the finished activity's result code and intent back with receiveResult.
 * Tests that change the facebook.user.id system property put the old value back in a finally
 * block.
 */
package com.renrira.isfmobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Session;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

import model.ISFUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FacebookSharingTest {
    /**
     * Built before any sign-in, so a test can check that sign-in turns its header buttons visible.
     */
    private TabBarActivity tabBar;
    /**
     * Set only by signInWithFacebook; tests that never call it leave this and shoppingFun null,
     * and takePhoto needs both.
     */
    private ActivityController<ShopingFunActivity> controller;
    private ShopingFunActivity shoppingFun;

    @Before
    public void setUp() throws Exception {
        AppRun.startServers();
        // setup() runs the activity through create, start and resume, so its views exist when a
        // test looks them up.
        tabBar = Robolectric.buildActivity(TabBarActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        AppRun.restoreData();
    }

    private ISFUser user() {
        return ISFApplication.getStoreDatabase().getUserTable().getCurrentUser();
    }

    private void signInWithFacebook() throws Exception {
        // The controller is kept so a later step can pause and resume this same instance instead
        // of building a new one.
        controller = Robolectric.buildActivity(ShopingFunActivity.class).setup();
        shoppingFun = controller.get();
        shoppingFun.findViewById(R.id.sf_login_facebook_button).performClick();
        // The photo button is absent before sign-in and appears with the actions page, so its
        // presence marks sign-in as done.
        AppRun.waitFor(() -> shoppingFun.findViewById(R.id.sf_actions_photo_button) != null);
    }

    @Test
    public void facebookSignInCreatesUserAndReturningUserGetsActionsBack() throws Exception {
        // what the server already holds for this account, from another device
        String userId = AppRun.post("userservice/loginwithfacebook", "fbId=100000001&name=Deniz&email=").getJSONObject("user").getString("id");
        AppRun.post("tweetservice/add", "userId=" + userId + "&text=from+another+phone");

        signInWithFacebook();
        assertEquals(userId, user().getId());
        assertEquals("100000001", user().getFbId());
        assertEquals(View.VISIBLE, tabBar.findViewById(R.id.all_actions_button).getVisibility());
        assertEquals(View.VISIBLE, tabBar.findViewById(R.id.header_kupon_button).getVisibility());
        assertTrue(ISFApplication.getStoreDatabase().getTweetTable().getCount() >= 1);
        // The on-screen counter must equal the local tweet table's row count, not a fixed number,
        // because the server may hold more than the one tweet added here.
        assertEquals(String.valueOf(ISFApplication.getStoreDatabase().getTweetTable().getCount()),
                ((TextView) shoppingFun.findViewById(R.id.tweet_count_text_view)).getText().toString());
    }

    @Test
    public void signInWithoutFacebookAccountStaysOnSignInPage() throws Exception {
        // clearProperty returns the previous value, which the finally block puts back so later
        // tests see the same setting.
        String id = System.clearProperty("facebook.user.id");
        try {
            ShopingFunActivity activity = Robolectric.buildActivity(ShopingFunActivity.class).setup().get();
            activity.findViewById(R.id.sf_login_facebook_button).performClick();
            AppRun.waitFor(() -> true);
            // With the property cleared, no session opens, the sign-in button stays and no user id
            // is stored.
            assertFalse(Session.getActiveSession().isOpened());
            assertNotNull(activity.findViewById(R.id.sf_login_facebook_button));
            assertNull(user().getId());
        } finally {
            System.setProperty("facebook.user.id", id);
        }
    }

    @Test
    public void savedFormStoresUserAndDoesNotOpenAgain() throws Exception {
        // a new account on the server, whose form is not saved yet
        String id = System.setProperty("facebook.user.id", UUID.randomUUID().toString());
        try {
            signInWithFacebook();
        } finally {
            System.setProperty("facebook.user.id", id);
        }
        // The first activity that sign-in starts for this new account is the form, so its intent
        // is built into a FormActivity.
        Intent formIntent = shadowOf(shoppingFun).getNextStartedActivity();
        FormActivity form = Robolectric.buildActivity(FormActivity.class, formIntent).setup().get();
        ((EditText) form.findViewById(R.id.name_edit_text)).setText("Şule Yılmaz");
        ((EditText) form.findViewById(R.id.email_edit_text)).setText("deniz@mail.example");
        ((EditText) form.findViewById(R.id.phone_edit_text)).setText("05321234567");
        ((EditText) form.findViewById(R.id.address_edit_text)).setText("Taksim Square 1");
        form.findViewById(R.id.send_button).performClick();
        // The form finishes only after sending succeeds, so this wait also covers the server round
        // trip before the user is read back.
        AppRun.waitFor(form::isFinishing);
        assertEquals(1, user().getFormSaved());
        assertEquals("Şule Yılmaz", user().getName());
        assertEquals("05321234567", user().getPhone());
        // Pausing and resuming the same activity re-runs its resume path; since formSaved is now
        // 1, no form may be started again.
        controller.pause().resume();
        assertNull(shadowOf(shoppingFun).getNextStartedActivity());
    }

    /**
     * Presses the photo button and plays the camera app: writes the picture where it was asked to
     * and hands back its result.
     */
    private Dialog takePhoto() throws Exception {
        shoppingFun.findViewById(R.id.sf_actions_photo_button).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(shoppingFun).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera intent names the output file, and the picture is written exactly there.
        File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The file must sit in a directory named ISF.
        assertTrue(photo.getParentFile().getPath().endsWith("ISF"));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Four bytes are written so a non-empty file exists at that path before the result
            // arrives.
            out.write(new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9 });
        }
        // The result data is null, so the activity can only find the picture through the path it
        // chose itself.
        shadowOf(shoppingFun).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof SharePhotoDialog);
        return share;
    }

    @Test
    public void photoSharedOnFacebookWinsKuponAndPicksBrandKupon() throws Exception {
        signInWithFacebook();
        // everyActions is set to 1 in the award data before sharing; the test then expects an
        // AwardDialog after this single share.
        AppRun.changeData(data -> data.getJSONObject("award").put("everyActions", 1));
        // The count is taken before sharing so the checks below prove that exactly one photo row
        // was added.
        long photos = ISFApplication.getStoreDatabase().getPhotoTable().getCount();
        Dialog share = takePhoto();
        share.findViewById(R.id.facebook_button).performClick();
        // Pressing the Facebook button must ask for the publish_actions permission on the active
        // session.
        assertTrue(Session.getActiveSession().getPermissions().contains("publish_actions"));
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AwardDialog);
        assertFalse(share.isShowing());
        assertEquals(photos + 1, ISFApplication.getStoreDatabase().getPhotoTable().getCount());
        assertEquals(String.valueOf(photos + 1), ((TextView) shoppingFun.findViewById(R.id.photo_count_text_view)).getText().toString());

        // The award dialog's button starts the brand kupon picker for a result, with
        // ACTION_BRAND_KUPON_PICKER as request code.
        ShadowDialog.getLatestDialog().findViewById(R.id.show_kupon_button).performClick();
        ShadowActivity.IntentForResult kuponsIntent = shadowOf(shoppingFun).getNextStartedActivityForResult();
        assertEquals(ShopingFunActivity.ACTION_BRAND_KUPON_PICKER, kuponsIntent.requestCode);
        final BrandKuponsActivity kupons = Robolectric.buildActivity(BrandKuponsActivity.class, kuponsIntent.intent).setup().get();
        final ListView list = kupons.getListView();
        // The list is filled later, so the test waits for both rows before reading row 1.
        AppRun.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Bosphorus Shoes: 50 TL", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.nameTextView)).getText().toString());
        // Position 1 with id 1 picks the second row; its result id is "2", so ids are not the same
        // as positions.
        list.performItemClick(null, 1, 1);
        AppRun.waitFor(kupons::isFinishing);
        assertEquals("2", shadowOf(kupons).getResultIntent().getStringExtra("brandKuponId"));

        // The picker's code and intent are handed back to ShopingFunActivity, which answers by
        // opening the kupon detail dialog.
        shadowOf(shoppingFun).receiveResult(kuponsIntent.intent, shadowOf(kupons).getResultCode(), shadowOf(kupons).getResultIntent());
        final Dialog detail = ShadowDialog.getLatestDialog();
        assertTrue(detail instanceof KuponDetailDialog);
        // The kupon image is loaded later, so the button is pressed only once a drawable is set.
        AppRun.waitFor(() -> ((ImageView) detail.findViewById(R.id.kupon_image_view)).getDrawable() != null);
        detail.findViewById(R.id.show_kupon_button).performClick();
        assertEquals(LotteryActivity.class.getName(), shadowOf(shoppingFun).getNextStartedActivity().getComponent().getClassName());
        // The new photo is read at index photos of getAll; with 3 photos before sharing, index 3
        // is the fourth row, the one just added, and its kupon must carry brand kupon "2".
        String photoId = ISFApplication.getStoreDatabase().getPhotoTable().getAll().get((int) photos).getId();
        assertEquals("2", ISFApplication.getStoreDatabase().getKuponTable().getByPhotoId(photoId).getBrandKuponId());
    }

    @Test
    public void closingBrandKuponsReturnsZeroAndOpensNothing() throws Exception {
        signInWithFacebook();
        // The award dialog is built directly with "0" values, so no photo has to be shared to
        // reach the picker.
        AwardDialog award = new AwardDialog(shoppingFun, "0", "0", "0");
        award.show();
        award.findViewById(R.id.show_kupon_button).performClick();
        ShadowActivity.IntentForResult kuponsIntent = shadowOf(shoppingFun).getNextStartedActivityForResult();
        BrandKuponsActivity kupons = Robolectric.buildActivity(BrandKuponsActivity.class, kuponsIntent.intent).setup().get();
        kupons.findViewById(R.id.close_button).performClick();
        assertTrue(kupons.isFinishing());
        // Closing the picker still sets a result, with "0" as brandKuponId, and receiving that
        // opens no detail dialog.
        assertEquals("0", shadowOf(kupons).getResultIntent().getStringExtra("brandKuponId"));
        shadowOf(shoppingFun).receiveResult(kuponsIntent.intent, shadowOf(kupons).getResultCode(), shadowOf(kupons).getResultIntent());
        assertFalse(ShadowDialog.getLatestDialog() instanceof KuponDetailDialog);
    }

    @Test
    public void instagramSharesWhenInstalledAndSaysSoWhenNot() throws Exception {
        signInWithFacebook();
        Dialog share = takePhoto();
        share.findViewById(R.id.instagram_button).performClick();
        // Before the Instagram package is installed, pressing the button only shows the install
        // toast.
        assertEquals(shoppingFun.getString(R.string.instagram_install), ShadowToast.getTextOfLatestToast());

        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        instagram.applicationInfo = new ApplicationInfo();
        instagram.applicationInfo.packageName = "com.instagram.android";
        // The package is added through the shadow package manager, so the second press finds it
        // and sends an ACTION_SEND intent aimed at that package.
        shadowOf(shoppingFun.getPackageManager()).installPackage(instagram);
        share.findViewById(R.id.instagram_button).performClick();
        Intent sent = shadowOf(shoppingFun).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.instagram.android", sent.getPackage());
    }
}
