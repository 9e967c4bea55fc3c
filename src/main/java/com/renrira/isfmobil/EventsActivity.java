/*
 * Shows events read from the local store database in a pull-to-refresh list. On creation the list
 * is filled straight from the database. A pull asks the store service to fetch the store, and its
 * completion listener refills the list from the database and ends the pull indicator. Before each
 * event is added to the adapter, it is joined to its point, and each point that is found is joined
 * to its district.
 */
package com.renrira.isfmobil;

import android.app.ListActivity;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

import model.ISFDistrict;
import model.ISFEvent;
import model.ISFPoint;

import org.json.JSONObject;

import service.ISFStoreService;

import util.PullToRefreshListView;

public class EventsActivity extends ListActivity {
    private static final String TAG = "EventsActivity";
    EventListAdapter eventListAdapter;
    PullToRefreshListView listView;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.events_activity);

        ArrayList<ISFEvent> events = new ArrayList<ISFEvent>();

        // The cast holds only if the events layout declares its list view as a
        // PullToRefreshListView.
        listView = (PullToRefreshListView) getListView();
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            public void onRefresh() {
                Log.d(TAG, "onRefresh");
                refresh();
            }
        });
        eventListAdapter = new EventListAdapter(this, R.layout.event_cell, events);
        listView.setAdapter(eventListAdapter);

        // Fills the adapter at once from what the database already holds, before any fetch runs.
        refreshEvents();
    }

    private void refresh() {
        Log.d(TAG, "refresh");
        ISFStoreService.FetchStoreListener fetchStoreListener = new ISFStoreService.FetchStoreListener() {
            public void onComplete(JSONObject result) {
                Log.d(TAG, "fetchStoreListener.onComplete");
                // Reloads from the database rather than reading the result, so the fetch is
                // expected to have stored its data there first.
                refreshEvents();
                listView.onRefreshComplete();
            }
        };
        ISFApplication.getStoreService().fetchStore(fetchStoreListener);
    }

    private void refreshEvents() {
        // Clearing first keeps a reload from doubling the rows.
        eventListAdapter.clear();
        ArrayList<ISFEvent> eventsFromDB = ISFApplication.getStoreDatabase().getEventTable().getAll();
        for (ISFEvent event : eventsFromDB) {
            ISFPoint point = ISFApplication.getStoreDatabase().getPointTable().get(event.getPointId());
            event.setPoint(point);
            // An event whose point is not found keeps a null point and gets no district lookup,
            // but it is still listed.
            if (point != null) {
                ISFDistrict district = ISFApplication.getStoreDatabase().getDistrictTable().get(point.getDistrictId());
                point.setDistrict(district);
            }
            eventListAdapter.add(event);
        }
    }

}
