// Replacement for Foursquare's API (a server that cannot be had here): the token flow of its
// OAuth page, a plain stand-in approving the one account the data file names, and check-ins at
// the venues of the data file's points. Check-ins are recorded in memory; one without a token it
// issued or at an unknown venue is refused as Foursquare does.
package isfserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class FoursquareApi implements HttpHandler {
    private final JSONObject account;
    private final String clientId;
    private final File dataFile;
    private final Set<String> accessTokens = new HashSet<String>();
    private final List<JSONObject> checkins = new ArrayList<JSONObject>();

    FoursquareApi(JSONObject foursquare, File dataFile) throws JSONException {
        this.account = foursquare.getJSONObject("account");
        this.clientId = foursquare.getString("clientId");
        this.dataFile = dataFile;
    }

    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/foursquare/".length());
        Map<String, String> form = StubServer.readForm(exchange);
        try {
            if (path.equals("oauth2/authenticate")) {
                authenticate(exchange, form);
            } else if (path.equals("v2/checkins/add")) {
                addCheckin(exchange, form);
            } else {
                StubServer.respond(exchange, 404, meta(404, "endpoint_error"));
            }
        } catch (JSONException e) {
            StubServer.respond(exchange, 500, "text/plain", String.valueOf(e).getBytes());
        }
    }

    /**
     * The sign-in page: for the app's client id it approves the data file's account and sends the
     * browser back to the redirect address with the token in the fragment.
     */
    private void authenticate(HttpExchange exchange, Map<String, String> form) throws IOException {
        String redirectUri = form.get("redirect_uri");
        // Any redirect_uri is accepted here, while Foursquare requires it to match the address
        // registered for the client.
        if (!clientId.equals(form.get("client_id")) || !"token".equals(form.get("response_type")) || redirectUri == null) {
            StubServer.respond(exchange, 400, "text/html", "<html>Invalid client id or redirect.</html>".getBytes());
            return;
        }
        String token = UUID.randomUUID().toString();
        accessTokens.add(token);
        StubServer.redirect(exchange, redirectUri + "#access_token=" + URLEncoder.encode(token, "UTF-8"));
    }

    private void addCheckin(HttpExchange exchange, Map<String, String> form) throws IOException, JSONException {
        if (!accessTokens.contains(form.get("oauth_token"))) {
            StubServer.respond(exchange, 401, meta(401, "invalid_auth"));
            return;
        }
        JSONObject venue = findVenue(form.get("venueId"));
        if (venue == null) {
            StubServer.respond(exchange, 400, meta(400, "param_error"));
            return;
        }
        // Ids here are sequential counts, where Foursquare gives opaque string ids.
        JSONObject checkin = new JSONObject().put("id", String.valueOf(checkins.size() + 1)).put("type", "checkin")
                .put("createdAt", System.currentTimeMillis() / 1000).put("venue", venue)
                .put("user", new JSONObject().put("id", account.getString("id")).put("firstName", account.getString("firstName")));
        checkins.add(checkin);
        StubServer.respond(exchange, 200, meta(200, null).put("response", new JSONObject().put("checkin", checkin)));
    }

    private JSONObject findVenue(String venueId) throws IOException, JSONException {
        JSONArray points = StubServer.readJson(dataFile).getJSONArray("points");
        for (int i = 0; i < points.length(); i++) {
            JSONObject point = points.getJSONObject(i);
            if (point.optString("venueId").equals(venueId) && !point.optBoolean("deleted")) {
                // Only id and name are given, while Foursquare's venue carries more fields, such
                // as location and categories.
                return new JSONObject().put("id", venueId).put("name", point.getString("name"));
            }
        }
        return null;
    }

    private static JSONObject meta(int code, String errorType) {
        try {
            JSONObject meta = new JSONObject().put("code", code);
            if (errorType != null) {
                meta.put("errorType", errorType);
            }
            return new JSONObject().put("meta", meta);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
