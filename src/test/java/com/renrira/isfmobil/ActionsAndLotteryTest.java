/*
 * Robolectric tests of the all-actions list, the lottery screen with its kupons and terms tabs,
 * and the kupon detail dialog. setUp gives each test the stub server on its data copy, the store
 * from AppRun.fillStore and user 7 signed in with formSaved 1. Screens are opened either directly
 * or by clicking a TabBarActivity header button and building the activity from the intent the
 * click recorded.
 */
package com.renrira.isfmobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ActionsAndLotteryTest {

    @Before
    public void setUp() throws Exception {
        AppRun.startServers();
        AppRun.fillStore();
        AppRun.signIn("7", 1);
    }

    /**
     * Builds a row straight from the adapter, so no layout pass is needed to read it.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * The row's summary text, which the assertions compare in full.
     */
    private static String text(View row) {
        return ((TextView) row.findViewById(R.id.nameTextView)).getText().toString();
    }

    @Test
    public void headerButtonOpensAllActionsNewestFirst() {
        TabBarActivity tabBar = Robolectric.buildActivity(TabBarActivity.class).setup().get();
        tabBar.findViewById(R.id.all_actions_button).performClick();
        AllActionsActivity actions = Robolectric.buildActivity(AllActionsActivity.class, shadowOf(tabBar).getNextStartedActivity()).setup().get();
        ListView list = actions.getListView();
        // The photo is dated 100000, the check-in 200000 and the tweet 300000 seconds, so newest
        // first puts the tweet at row 0, the check-in at 1 and the photo at 2.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("04-01-1970: tweet sent, won 20 TL at Atlas Books", text(row(list, 0)));
        assertEquals("03-01-1970: checked in at Istiklal Avenue, won 20 TL at Atlas Books", text(row(list, 1)));
        assertEquals("02-01-1970: photo shared on Facebook", text(row(list, 2)));
        // Rows whose action won a kupon show a star. The photo row's star is INVISIBLE, which
        // keeps its space, rather than GONE.
        ImageView star = (ImageView) row(list, 0).findViewById(R.id.starImageView);
        assertEquals(View.VISIBLE, star.getVisibility());
        assertEquals(R.drawable.all_actions_twitter_star, shadowOf(star.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.all_actions_checkin_icon, shadowOf(((ImageView) row(list, 1).findViewById(R.id.iconImageView)).getDrawable()).getCreatedFromResId());
        assertEquals(View.INVISIBLE, row(list, 2).findViewById(R.id.starImageView).getVisibility());

        // a row without a kupon does nothing; one with a kupon opens its detail
        list.performItemClick(null, 2, 2);
        // No dialog was shown earlier in this test, so null proves the photo row's click showed
        // nothing.
        assertNull(ShadowDialog.getLatestDialog());
        list.performItemClick(null, 0, 0);
        assertTrue(ShadowDialog.getLatestDialog() instanceof KuponDetailDialog);
    }

    @Test
    public void headerButtonOpensLotteryWithKuponsAndTerms() throws Exception {
        TabBarActivity tabBar = Robolectric.buildActivity(TabBarActivity.class).setup().get();
        tabBar.findViewById(R.id.header_kupon_button).performClick();
        LotteryActivity lottery = Robolectric.buildActivity(LotteryActivity.class, shadowOf(tabBar).getNextStartedActivity()).setup().get();

        // openTab builds the tab's activity, since the tab host here starts none; tab 0 holds the
        // kupons and tab 1 the terms.
        KuponsActivity kupons = AppRun.openTab(lottery, 0);
        ListView list = kupons.getListView();
        // Only actions that won a kupon are listed, so the photo row is gone and the order stays
        // newest first.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("04-01-1970: tweet sent, won 20 TL at Atlas Books", text(row(list, 0)));
        assertEquals("03-01-1970: checked in at Istiklal Avenue, won 20 TL at Atlas Books", text(row(list, 1)));
        // Row 1 is the check-in's kupon.
        list.performItemClick(null, 1, 1);
        Dialog detail = ShadowDialog.getLatestDialog();
        assertTrue(detail instanceof KuponDetailDialog);
        // The kupon image arrives in the background; waitFor drives the main looper until the
        // image is set, and fails after 15 s.
        AppRun.waitFor(() -> ((ImageView) detail.findViewById(R.id.kupon_image_view)).getDrawable() != null);

        TermsActivity terms = AppRun.openTab(lottery, 1);
        TextView textView = (TextView) terms.findViewById(R.id.textView);
        assertTrue(textView.getText().toString().startsWith("Lottery terms"));
        // The terms text scrolls inside its own TextView.
        assertTrue(textView.getMovementMethod() instanceof ScrollingMovementMethod);

        // The close handlers are called directly with a null view; each one finishes its own
        // activity.
        kupons.closeButton_onClick(null);
        assertTrue(kupons.isFinishing());
        lottery.closeButton_onClick(null);
        assertTrue(lottery.isFinishing());
    }

    @Test
    public void kuponDetailFromListHidesShowKuponsAndCloses() {
        AllActionsActivity actions = Robolectric.buildActivity(AllActionsActivity.class).setup().get();
        // Built without the tab bar. Row 0 is the tweet, whose kupon opens the detail.
        actions.getListView().performItemClick(null, 0, 0);
        Dialog detail = ShadowDialog.getLatestDialog();
        // opened from a list, the detail hides its "show kupons" button
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.show_kupon_button).getVisibility());
        detail.findViewById(R.id.close_button).performClick();
        assertFalse(detail.isShowing());
        actions.closeButton_onClick(null);
        assertTrue(actions.isFinishing());
        // Closing starts no other screen.
        assertNull(shadowOf(actions).getNextStartedActivity());
    }

    @Test
    public void kuponWhoseActionIsNotStoredIsStillListed() {
        // won by a photo that this phone does not hold
        AppRun.insertKupon(ISFApplication.getStoreDatabase(), "203", "999", "0", "0", 100000);
        KuponsActivity kupons = Robolectric.buildActivity(KuponsActivity.class).setup().get();
        assertEquals(3, kupons.getListView().getAdapter().getCount());
    }
}
