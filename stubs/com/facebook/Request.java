// Stand-in for the Facebook SDK (a sign-in service that is not rebuilt here).
// The "me" request answers with the account of Session; a photo upload answers with a new id.
package com.facebook;

import com.facebook.model.GraphUser;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both requests call back at once on the calling thread without any network access, whereas the
 * SDK sends them to the Graph API and calls back later.
 */
public class Request {
    private static int uploadCount;

    private final Callback callback;

    private Request(Callback callback) {
        this.callback = callback;
    }

    public static void executeMeRequestAsync(Session session, GraphUserCallback callback) {
        final String id = Session.userId();
        final String name = Session.userName();
        GraphUser user = new GraphUser() {
            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }
        };
        callback.onCompleted(user, new Response(null, null));
    }

    public static Request newUploadPhotoRequest(Session session, File file, Callback callback) throws FileNotFoundException {
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        return new Request(callback);
    }

    public void executeAsync() {
        try {
            callback.onCompleted(new Response(new JSONObject().put("id", String.valueOf(++uploadCount)), null));
        } catch (JSONException e) {
            callback.onCompleted(new Response(null, e));
        }
    }

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }
}
