/*
 * Runs the app's store service, synchronizer and database against the server replacement: setUp
 * calls AppRun.startServers before each test, and tearDown calls AppRun.restoreData after it, for
 * the data that tests edit through changeData. Tests reach the server by pulling picker lists or
 * by ISFStoreService calls, and one feeds ISFStoreSynchronizer by hand from AppRun.DATA_FILE. All
 * of them read results from ISFApplication's ISFStoreDatabase. Asynchronous answers land in
 * one-element arrays, because a lambda can only capture effectively final locals, and waitFor is
 * given the condition that those arrays are filled.
 */
package com.renrira.isfmobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import db.ISFStoreDatabase;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

import model.ISFPhoto;
import model.ISFTweet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import service.ISFStoreService;
import service.ISFStoreServiceTest;
import service.ISFStoreSynchronizer;

@RunWith(RobolectricTestRunner.class)
public class StoreServerTest {

    @Before
    public void setUp() throws Exception {
        AppRun.startServers();
    }

    @After
    public void tearDown() throws Exception {
        AppRun.restoreData();
    }

    private static int rows(ListView list) {
        // The ListView's adapter counts its header views, so these are subtracted to leave only
        // store rows.
        return list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    private static void pullAndWait(final ListView list) throws InterruptedException {
        AppRun.pull(list, 400);
        // The tests take the ptr_id_text view turning GONE as the end of the fetch.
        AppRun.waitFor(() -> list.findViewById(R.id.ptr_id_text).getVisibility() == View.GONE);
    }

    @Test
    public void pickerPullsFetchStoreKeepUnchangedAndDropDeleted() throws Exception {
        ISFStoreDatabase db = ISFApplication.getStoreDatabase();
        PointPickerActivity points = Robolectric.buildActivity(PointPickerActivity.class).setup().get();
        ListView list = points.getListView();
        // Before any pull the point table is empty, so the picker shows no rows.
        assertEquals(0, rows(list));
        pullAndWait(list);
        assertEquals(3, rows(list));
        // One pull stores every kind the server sends, not only points: brands and events fill
        // too, and the user's stamp becomes 10.
        assertEquals(2, db.getBrandTable().getAll().size());
        assertEquals(3, db.getEventTable().getAll().size());
        assertEquals("10", db.getUserTable().getCurrentUser().getLastTimeStamp());

        // nothing changed: the second pull keeps the lists
        pullAndWait(list);
        assertEquals(3, rows(list));

        // The third point is marked deleted and the first is renamed, both with updatedAt 30, so
        // the next pull must go from 3 rows to 2, rename point 11 and move the stamp to 30.
        AppRun.changeData(data -> {
            data.getJSONArray("points").getJSONObject(2).put("deleted", true).put("updatedAt", 30);
            data.getJSONArray("points").getJSONObject(0).put("name", "Istiklal Avenue North").put("updatedAt", 30);
        });
        pullAndWait(list);
        assertEquals(2, rows(list));
        assertEquals("Istiklal Avenue North", db.getPointTable().get("11").getName());
        assertEquals("30", db.getUserTable().getCurrentUser().getLastTimeStamp());

        DistrictPickerActivity districts = Robolectric.buildActivity(DistrictPickerActivity.class).setup().get();
        // The earlier pulls already stored the districts, so this picker has 2 rows before its own
        // pull, and pulling again keeps them.
        assertEquals(2, rows(districts.getListView()));
        pullAndWait(districts.getListView());
        assertEquals(2, rows(districts.getListView()));
    }

    @Test
    public void awardFollowsTheDataFilesRuleAndUnknownUserGetsNothing() throws Exception {
        final ISFStoreService service = ISFApplication.getStoreService();
        final Object[] result = new Object[2];
        // no user on the server yet
        service.addPhoto("photo", "Facebook", "image", (photo, didWin) -> { result[0] = photo; result[1] = didWin; });
        // The test waits on didWin and not on the photo, because the photo stays null when the
        // server has no user.
        AppRun.waitFor(() -> result[1] != null);
        assertNull(result[0]);
        assertFalse((Boolean) result[1]);

        final JSONObject[] login = new JSONObject[1];
        // A random id signs in a fresh account each run, and the answer is written into the user
        // table so that the database holds that user.
        service.loginWithTwitter(UUID.randomUUID().toString(), "Ada", json -> login[0] = json);
        AppRun.waitFor(() -> login[0] != null);
        ISFApplication.getStoreDatabase().getUserTable().updateUserFromJSONObject(login[0]);

        // With everyActions 3, the third action wins; tweets and check-ins count together, so only
        // wins[2] is true.
        AppRun.changeData(data -> data.getJSONObject("award").put("everyActions", 3));
        final Boolean[] wins = new Boolean[3];
        service.addTweet("one", (tweet, didWin) -> wins[0] = didWin);
        AppRun.waitFor(() -> wins[0] != null);
        service.addCheckin("two", "11", (checkin, didWin) -> wins[1] = didWin);
        AppRun.waitFor(() -> wins[1] != null);
        final ISFTweet[] third = new ISFTweet[1];
        service.addTweet("three", (tweet, didWin) -> { third[0] = tweet; wins[2] = didWin; });
        AppRun.waitFor(() -> wins[2] != null);
        assertFalse(wins[0]);
        assertFalse(wins[1]);
        assertTrue(wins[2]);
        assertEquals("three", third[0].getText());
        assertEquals(2, ISFApplication.getStoreDatabase().getTweetTable().getCount());
    }

    @Test
    public void firstCommitsServiceSequenceRunsAgainstTheReplacement() throws Exception {
        // start runs that class's call sequence, and the test waits for its end state: form saved,
        // plus a photo, a tweet and a check-in stored.
        new ISFStoreServiceTest().start();
        final ISFStoreDatabase db = ISFApplication.getStoreDatabase();
        AppRun.waitFor(() -> db.getUserTable().getCurrentUser().getFormSaved() == 1
                && db.getPhotoTable().getCount() > 0 && db.getTweetTable().getCount() > 0 && db.getCheckinTable().getCount() > 0);
        assertEquals("a", db.getUserTable().getCurrentUser().getName());
        // The last stored photo is the newest one, and it must belong to the current user.
        ISFPhoto photo = db.getPhotoTable().getAll().get(db.getPhotoTable().getAll().size() - 1);
        assertEquals("imageUrl", photo.getImageUrl());
        assertEquals(db.getUserTable().getCurrentUser().getId(), photo.getUserId());
    }

    @Test
    public void syncTakesChangesWithoutDeletionListsAndKeepsStampOfFailedStep() throws Exception {
        ISFStoreDatabase db = ISFApplication.getStoreDatabase();
        JSONObject data = new JSONObject(new String(Files.readAllBytes(AppRun.DATA_FILE.toPath()), StandardCharsets.UTF_8));
        // The four lists come straight from the data file under stamp 40, with no deletion lists,
        // and syncing them fills each table with the file's counts.
        JSONObject changes = new JSONObject().put("lastTimeStamp", "40");
        for (String kind : new String[] { "brands", "districts", "points", "events" }) {
            changes.put(kind, data.getJSONArray(kind));
        }
        ISFStoreSynchronizer synchronizer = new ISFStoreSynchronizer(db);
        synchronizer.syncStore(changes);
        assertEquals(2, db.getBrandTable().getAll().size());
        assertEquals(2, db.getDistrictTable().getAll().size());
        assertEquals(3, db.getPointTable().getAll().size());
        assertEquals(3, db.getEventTable().getAll().size());
        assertEquals("40", db.getUserTable().getCurrentUser().getLastTimeStamp());

        // a point without an id fails its step: the stamp stays, so the next fetch asks again
        changes.put("lastTimeStamp", "50").put("points", new JSONArray().put(new JSONObject().put("name", "No id")));
        synchronizer.syncStore(changes);
        assertEquals("40", db.getUserTable().getCurrentUser().getLastTimeStamp());
    }

    @Test
    public void upgradeEmptiesEveryTableAndKeepsItUsable() {
        // fillStore puts rows in first, so the empty tables afterwards come from the upgrade.
        AppRun.fillStore();
        ISFStoreDatabase db = ISFApplication.getStoreDatabase();
        db.onUpgrade(db.getWritableDatabase(), 1, 2);
        // get returns null instead of throwing, which shows the table can still be queried after
        // the upgrade.
        assertNull(db.getBrandKuponTable().get("1"));
        assertEquals(0, db.getPointTable().getAll().size());
        assertEquals(0, db.getKuponTable().getAll().size());
    }
}
