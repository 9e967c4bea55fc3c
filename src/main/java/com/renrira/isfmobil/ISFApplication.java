/*
 * Process-wide holder reached through static methods. The instance is stored in onCreate, and the
 * store database and store service are created on first request and then reused. It also holds one
 * action-count listener and one header-buttons listener. A screen can register a callback there,
 * and other code can fire it without a reference to that screen.
 */
package com.renrira.isfmobil;

import android.app.Application;
import android.content.res.Resources;
import android.util.Log;

import db.ISFStoreDatabase;

import service.ISFStoreService;
import service.ISFStoreSynchronizer;

public class ISFApplication extends Application {
    private static final String TAG = "ISFApplication";
    /**
     * Set in onCreate and read by every static method, so calling them before the application is
     * created fails.
     */
    private static ISFApplication instance;
    private ISFStoreDatabase storeDatabase;
    private ISFStoreService storeService;
    private ActionCountUpdateListener actionCountUpdateListener;
    private HeaderButtonsShowListener headerButtonsShowListener;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        instance = this;
    }



    // store database
    public static ISFStoreDatabase getStoreDatabase() {
        if (instance.storeDatabase == null) {
            // Built on the application context, so the database holds no activity.
            instance.storeDatabase = new ISFStoreDatabase(instance.getApplicationContext());
        }
        return instance.storeDatabase;
    }

    // store service
    public static ISFStoreService getStoreService() {
        if (instance.storeService == null) {
            // The service and its synchronizer share the single database instance from
            // getStoreDatabase.
            instance.storeService = new ISFStoreService(getStoreDatabase(), new ISFStoreSynchronizer(getStoreDatabase()));
        }
        return instance.storeService;
    }

    // resources
    public static Resources getRes() {
        return instance.getResources();
    }


    // action count update listener
    public interface ActionCountUpdateListener {
        public void update();
    }
    
    public static void setActionCountUpdateListener(ActionCountUpdateListener actionCountUpdateListener) {
        // Only one listener is held: setting a new one replaces the previous one, and null removes
        // it.
        instance.actionCountUpdateListener = actionCountUpdateListener;
    }

    public static ActionCountUpdateListener getActionCountUpdateListener() {
        return instance.actionCountUpdateListener;
    }

    public static void updateActionCount() {
        // Does nothing when no listener is registered.
        if (instance.actionCountUpdateListener != null) {
            instance.actionCountUpdateListener.update();
        }
    }

    // header buttons show listener
    public interface HeaderButtonsShowListener {
        public void show();
    }

    public static void setHeaderButtonsShowListener(HeaderButtonsShowListener headerButtonsShowListener) {
        instance.headerButtonsShowListener = headerButtonsShowListener;
    }

    public static HeaderButtonsShowListener getHeaderButtonsShowListener() {
        return instance.headerButtonsShowListener;
    }

    public static void showHeaderButtons() {
        // Like updateActionCount, this does nothing without a registered listener.
        if (instance.headerButtonsShowListener != null) {
            instance.headerButtonsShowListener.show();
        }
    }

}
