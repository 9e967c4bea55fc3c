// Stand-in for the Facebook SDK (a sign-in service that is not rebuilt here).
// The signed-in account comes from the system properties facebook.user.id and facebook.user.name;
// with no id set, the session does not open.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class Session {
    private static Session activeSession;

    private final StatusCallback callback;
    private final List<String> permissions = new ArrayList<String>();
    private SessionState state;

    private Session(StatusCallback callback) {
        this.callback = callback;
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    /**
     * allowLoginUI is ignored: no login screen opens, the state comes only from the
     * facebook.user.id property, and the callback runs before this method returns.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Session(callback);
        if (System.getProperty("facebook.user.id") != null) {
            session.state = SessionState.OPENED;
            session.permissions.add("basic_info");
        } else {
            session.state = SessionState.CLOSED_LOGIN_FAILED;
        }
        activeSession = session;
        callback.call(session, session.state, null);
        return session;
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public List<String> getPermissions() {
        return new ArrayList<String>(permissions);
    }

    /**
     * Grants the asked permissions and calls the session's callback again.
     */
    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        permissions.addAll(request.permissions);
        state = SessionState.OPENED_TOKEN_UPDATED;
        callback.call(this, state, null);
    }

    /**
     * This always returns false and ignores the result, whereas the SDK's Session passes a login
     * result on to its pending request.
     */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    static String userId() {
        return System.getProperty("facebook.user.id");
    }

    static String userName() {
        return System.getProperty("facebook.user.name", "");
    }

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static final class NewPermissionsRequest {
        final List<String> permissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.permissions = permissions;
        }
    }
}
