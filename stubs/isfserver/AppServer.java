// Replacement for the app's own server (the /public/ endpoints of ISFStoreService and
// KuponDetailDialog). Users and their photos, tweets, check-ins and kupons are kept in memory;
// brands, brand kupons, districts, points, events, kupon images and the award rule come from the
// data file, read again at each request so that a run can change it.
package isfserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class AppServer implements HttpHandler {
    private static final String[] STORE_KINDS = { "brands", "districts", "points", "events" };
    private static final String[] IMAGE_FIELDS = { "imageTrM", "imageTrH", "imageTrXH", "imageEnM", "imageEnH", "imageEnXH" };

    private final File dataFile;
    private final List<JSONObject> users = new ArrayList<JSONObject>();
    private final List<JSONObject> photos = new ArrayList<JSONObject>();
    private final List<JSONObject> tweets = new ArrayList<JSONObject>();
    private final List<JSONObject> checkins = new ArrayList<JSONObject>();
    private final List<JSONObject> kupons = new ArrayList<JSONObject>();
    private int lastId;

    AppServer(File dataFile) {
        this.dataFile = dataFile;
    }

    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/public/".length());
        try {
            Map<String, String> form = StubServer.readForm(exchange);
            JSONObject data = StubServer.readJson(dataFile);
            JSONObject answer;
            if (path.equals("storeservice")) {
                answer = store(data, form.get("lastTimeStamp"));
            } else if (path.equals("userservice/loginwithfacebook")) {
                answer = login("fbId", form.get("fbId"), form.get("name"), form.get("email"));
            } else if (path.equals("userservice/loginwithtwitter")) {
                answer = login("twitterId", form.get("twitterId"), form.get("name"), "");
            } else if (path.equals("userservice/form")) {
                answer = saveForm(form);
            } else if (path.equals("photoservice/add")) {
                answer = addAction(data, "photo", photos, form, "text", "type", "imageUrl");
            } else if (path.equals("tweetservice/add")) {
                answer = addAction(data, "tweet", tweets, form, "text");
            } else if (path.equals("checkinservice/add")) {
                answer = addAction(data, "checkin", checkins, form, "text", "pointId");
            } else if (path.equals("brandkuponservice/getallwithbrand")) {
                answer = brandKupons(data);
            } else if (path.equals("kuponservice/add")) {
                answer = addKupon(data, form);
            } else {
                sendImage(exchange, data, path);
                return;
            }
            StubServer.respond(exchange, 200, answer);
        } catch (JSONException e) {
            StubServer.respond(exchange, 500, "text/plain", String.valueOf(e).getBytes());
        }
    }

    /**
     * Items changed after the given stamp; an item marked deleted goes in the kind's Deleted array.
     */
    private JSONObject store(JSONObject data, String lastTimeStamp) throws JSONException {
        long since = lastTimeStamp == null || lastTimeStamp.isEmpty() ? 0 : Long.parseLong(lastTimeStamp);
        long newest = since;
        JSONObject answer = new JSONObject();
        for (String kind : STORE_KINDS) {
            JSONArray changed = new JSONArray();
            JSONArray deleted = new JSONArray();
            JSONArray items = data.optJSONArray(kind);
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                long updatedAt = item.optLong("updatedAt");
                if (updatedAt > since) {
                    newest = Math.max(newest, updatedAt);
                    if (item.optBoolean("deleted")) {
                        deleted.put(item.get("id"));
                    } else {
                        changed.put(item);
                    }
                }
            }
            answer.put(kind, changed);
            answer.put(kind + "Deleted", deleted);
        }
        return answer.put("lastTimeStamp", newest);
    }

    private JSONObject login(String idField, String accountId, String name, String email) throws JSONException {
        JSONObject user = find(users, idField, accountId);
        if (user == null) {
            user = new JSONObject().put("id", nextId()).put("name", name).put("fbId", "").put("twitterId", "")
                    .put("email", email == null ? "" : email).put("phone", "").put("address", "").put("formSaved", 0);
            user.put(idField, accountId);
            users.add(user);
        }
        return new JSONObject().put("user", fullUser(user));
    }

    private JSONObject saveForm(Map<String, String> form) throws JSONException {
        JSONObject user = find(users, "id", form.get("id"));
        if (user == null) {
            return new JSONObject();
        }
        for (String field : new String[] { "name", "email", "phone", "address" }) {
            user.put(field, form.get(field));
        }
        user.put("formSaved", 1);
        return new JSONObject().put("user", fullUser(user));
    }

    /**
     * The user's action wins a kupon when the user's count of actions reaches a multiple of the
     * data file's award.everyActions.
     */
    private JSONObject addAction(JSONObject data, String kind, List<JSONObject> actions, Map<String, String> form, String... fields) throws JSONException {
        String userId = form.get("userId");
        if (find(users, "id", userId) == null) {
            return new JSONObject();
        }
        JSONObject action = new JSONObject().put("id", nextId()).put("userId", userId).put("createdAt", System.currentTimeMillis() / 1000);
        for (String field : fields) {
            action.put(field, form.get(field));
        }
        actions.add(action);
        int count = all(photos, "userId", userId).length() + all(tweets, "userId", userId).length() + all(checkins, "userId", userId).length();
        int every = data.getJSONObject("award").getInt("everyActions");
        return new JSONObject().put(kind, action).put("didWinKupon", count % every == 0);
    }

    private JSONObject brandKupons(JSONObject data) throws JSONException {
        JSONArray answer = new JSONArray();
        JSONArray items = data.getJSONArray("brandKupons");
        for (int i = 0; i < items.length(); i++) {
            JSONObject brandKupon = items.getJSONObject(i);
            if (brandKupon.optBoolean("deleted")) {
                continue;
            }
            JSONObject brand = find(data.getJSONArray("brands"), brandKupon.getString("brandId"));
            answer.put(new JSONObject().put("id", brandKupon.get("id")).put("amount", brandKupon.get("amount"))
                    .put("brandName", brand == null ? "" : brand.getString("name")));
        }
        return new JSONObject().put("brandKupons", answer);
    }

    private JSONObject addKupon(JSONObject data, Map<String, String> form) throws JSONException {
        JSONObject brandKupon = find(data.getJSONArray("brandKupons"), form.get("brandKuponId"));
        if (find(users, "id", form.get("userId")) == null || brandKupon == null) {
            return new JSONObject();
        }
        JSONObject kupon = new JSONObject().put("id", nextId()).put("userId", form.get("userId"))
                .put("createdAt", String.valueOf(System.currentTimeMillis() / 1000))
                .put("brandKuponId", brandKupon.getString("id"));
        for (String field : new String[] { "photoId", "tweetId", "checkinId" }) {
            kupon.put(field, form.get(field));
        }
        kupon.put("brandKupon", new JSONObject(brandKupon.toString()).put("brand", find(data.getJSONArray("brands"), brandKupon.getString("brandId"))));
        kupons.add(kupon);
        return new JSONObject().put("kupon", kupon);
    }

    /**
     * Serves a kupon image that a brand kupon of the data file names, from beside the data file.
     */
    private void sendImage(HttpExchange exchange, JSONObject data, String path) throws IOException, JSONException {
        JSONArray items = data.getJSONArray("brandKupons");
        for (int i = 0; i < items.length(); i++) {
            for (String field : IMAGE_FIELDS) {
                if (path.equals(items.getJSONObject(i).optString(field))) {
                    File image = new File(dataFile.getParentFile(), path);
                    StubServer.respond(exchange, 200, "image/png", Files.readAllBytes(image.toPath()));
                    return;
                }
            }
        }
        StubServer.respond(exchange, 404, "text/plain", "not found".getBytes());
    }

    private JSONObject fullUser(JSONObject user) throws JSONException {
        String id = user.getString("id");
        return new JSONObject(user.toString()).put("photos", all(photos, "userId", id)).put("tweets", all(tweets, "userId", id))
                .put("checkins", all(checkins, "userId", id)).put("kupons", all(kupons, "userId", id));
    }

    private String nextId() {
        return String.valueOf(++lastId);
    }

    private static JSONArray all(List<JSONObject> items, String field, String value) {
        JSONArray found = new JSONArray();
        for (JSONObject item : items) {
            if (item.optString(field).equals(value)) {
                found.put(item);
            }
        }
        return found;
    }

    private static JSONObject find(List<JSONObject> items, String field, String value) {
        JSONArray found = all(items, field, value);
        return found.length() == 0 ? null : found.optJSONObject(0);
    }

    private static JSONObject find(JSONArray items, String id) throws JSONException {
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString("id").equals(id) && !items.getJSONObject(i).optBoolean("deleted")) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }
}
