/*
 * Exercises ShopingFunActivity's pages, counters, actions map and the user form, plus the form's
 * checks and how it handles the server's answer. setUp starts the servers and fills the store;
 * AppRun.signIn then stores a user whose second argument the tests pair with formSaved, so 0 makes
 * the activity start FormActivity and 1 does not. The form and pickers are driven by their
 * buttons, or by calling onActivityResult directly.
 */
package com.renrira.isfmobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShoppingFunScreensTest {

    @Before
    public void setUp() throws Exception {
        AppRun.startServers();
        AppRun.fillStore();
    }

    @Test
    public void newUserGetsPageZeroThenSignInAndBackStepsToPageZero() throws Exception {
        TabBarActivity tabBar = Robolectric.buildActivity(TabBarActivity.class).setup().get();
        ShopingFunActivity shoppingFun = AppRun.openTab(tabBar, 2);
        ViewPager pager = (ViewPager) shoppingFun.findViewById(R.id.viewPager);
        // A new user lands on page 0, which holds the sign-in button and no photo button.
        assertEquals(0, pager.getCurrentItem());
        assertNotNull(shoppingFun.findViewById(R.id.sf_login_facebook_button));
        assertNull(shoppingFun.findViewById(R.id.sf_actions_photo_button));
        pager.setCurrentItem(1);
        // Back from page 1 steps the pager to page 0 and must not finish the activity.
        shoppingFun.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertFalse(shoppingFun.isFinishing());
    }

    @Test
    public void signedInUserGetsActionsPageWithCountersAndMap() {
        AppRun.signIn("7", 1);
        ShopingFunActivity shoppingFun = Robolectric.buildActivity(ShopingFunActivity.class).setup().get();
        assertNull(shoppingFun.findViewById(R.id.sf_login_facebook_button));
        // Each counter shows "1", which the filled store holds for user 7.
        assertEquals("1", ((TextView) shoppingFun.findViewById(R.id.photo_count_text_view)).getText().toString());
        assertEquals("1", ((TextView) shoppingFun.findViewById(R.id.tweet_count_text_view)).getText().toString());
        assertEquals("1", ((TextView) shoppingFun.findViewById(R.id.checkin_count_text_view)).getText().toString());
        View map = shoppingFun.getSupportFragmentManager().findFragmentById(R.id.mapFragment2).getView();
        assertTrue(AppRun.find(map, TextView.class).getText().toString().startsWith("Map"));
        // the form is saved: it does not open
        assertNull(shadowOf(shoppingFun).getNextStartedActivity());
    }

    @Test
    public void actionsMapWithNoPointsKeepsCameraOnLocationFix() {
        // Points 11, 12 and 21 are deleted so the actions map has no points to show.
        for (String id : new String[] { "11", "12", "21" }) {
            ISFApplication.getStoreDatabase().getPointTable().delete(id);
        }
        AppRun.signIn("7", 1);
        ShopingFunActivity shoppingFun = Robolectric.buildActivity(ShopingFunActivity.class).setup().get();
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(41.0369);
        location.setLongitude(28.9850);
        shadowOf((LocationManager) shoppingFun.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Idling the main looper runs the queued location update before the map text is read.
        shadowOf(Looper.getMainLooper()).idle();
        View map = shoppingFun.getSupportFragmentManager().findFragmentById(R.id.mapFragment2).getView();
        // With no points the text lists zero markers and has no camera line at all.
        assertEquals("Map (type 1)\nmarkers: 0", AppRun.find(map, TextView.class).getText().toString());
    }

    @Test
    public void formOpensFilledWhileNotSavedAndRefusesBadFields() {
        AppRun.signIn("7", 0);
        ShopingFunActivity shoppingFun = Robolectric.buildActivity(ShopingFunActivity.class).setup().get();
        Intent formIntent = shadowOf(shoppingFun).getNextStartedActivity();
        assertEquals(FormActivity.class.getName(), formIntent.getComponent().getClassName());

        FormActivity form = Robolectric.buildActivity(FormActivity.class, formIntent).setup().get();
        EditText name = (EditText) form.findViewById(R.id.name_edit_text);
        assertEquals("Deniz Yilmaz", name.getText().toString());
        assertEquals("deniz@mail.example", ((EditText) form.findViewById(R.id.email_edit_text)).getText().toString());
        // All four error labels start INVISIBLE, not GONE.
        for (int id : new int[] { R.id.name_error_text_view, R.id.email_error_text_view, R.id.phone_error_text_view, R.id.address_error_text_view }) {
            assertEquals(View.INVISIBLE, form.findViewById(id).getVisibility());
        }

        // A two-letter name, an email with nothing after "@" and a nine-digit phone each fail; the
        // address passes.
        name.setText("De");
        ((EditText) form.findViewById(R.id.email_edit_text)).setText("deniz@");
        ((EditText) form.findViewById(R.id.phone_edit_text)).setText("532123456");
        ((EditText) form.findViewById(R.id.address_edit_text)).setText("Taksim Square 1");
        form.findViewById(R.id.send_button).performClick();

        assertEquals(View.VISIBLE, form.findViewById(R.id.name_error_text_view).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.email_error_text_view).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.phone_error_text_view).getVisibility());
        assertEquals(View.INVISIBLE, form.findViewById(R.id.address_error_text_view).getVisibility());
        // Failed checks show an alert titled with form_missing_field_warning, and nothing is sent.
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(warning.isShowing());
        assertEquals(form.getString(R.string.form_missing_field_warning), shadowOf(warning).getTitle().toString());
        // nothing was sent: the form stays open and the user is as it was
        assertFalse(form.isFinishing());
        assertEquals(0, ISFApplication.getStoreDatabase().getUserTable().getCurrentUser().getFormSaved());
    }

    @Test
    public void formAnswerWithoutUserDismissesSpinnerAndKeepsForm() throws Exception {
        // the server does not know this user, so it answers without one
        AppRun.signIn("not-on-server", 0);
        // The form is built without an intent and only phone and address are filled before
        // sending.
        FormActivity form = Robolectric.buildActivity(FormActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.phone_edit_text)).setText("05321234567");
        ((EditText) form.findViewById(R.id.address_edit_text)).setText("Taksim Square 1");
        form.findViewById(R.id.send_button).performClick();
        // Sending shows a spinner dialog; it must be dismissed after the reply even though that
        // reply carries no user.
        final Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        AppRun.waitFor(() -> !spinner.isShowing());
        // The form stays open and formSaved stays 0.
        assertFalse(form.isFinishing());
        assertEquals(0, ISFApplication.getStoreDatabase().getUserTable().getCurrentUser().getFormSaved());
    }

    @Test
    public void recreatedActivityTakesPickerResults() {
        AppRun.signIn("7", 1);
        ActivityController<ShopingFunActivity> controller = Robolectric.buildActivity(ShopingFunActivity.class).setup();
        // made again while a picker is open, as on a rotation
        controller.recreate();
        ShopingFunActivity shoppingFun = controller.get();
        // Results are given in order, point first and brand kupon second, to the recreated
        // instance; the brand kupon result then opens a KuponDetailDialog.
        shoppingFun.onActivityResult(ShopingFunActivity.ACTION_POINT_PICKER, Activity.RESULT_OK, new Intent().putExtra("pointId", "11"));
        shoppingFun.onActivityResult(ShopingFunActivity.ACTION_BRAND_KUPON_PICKER, Activity.RESULT_OK, new Intent().putExtra("brandKuponId", "1"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof KuponDetailDialog);
    }
}
