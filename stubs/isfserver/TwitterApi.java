// Replacement for Twitter's API (a server that cannot be had here), for the twitter4j client:
// OAuth 1.0a sign-in, whose page is a plain stand-in approving the one account the data file
// names, and posting statuses with or without an image. Tweets are recorded in memory; a token
// it did not issue, a duplicate of the account's last tweet or a text over 280 characters is
// refused as Twitter does.
package isfserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

final class TwitterApi implements HttpHandler {
    private final JSONObject account;
    private final String consumerKey;
    // request token -> callback address, request token -> verifier, access token -> secret
    private final Map<String, String> callbacks = new HashMap<String, String>();
    private final Map<String, String> verifiers = new HashMap<String, String>();
    private final Map<String, String> accessTokens = new HashMap<String, String>();
    private final List<JSONObject> tweets = new ArrayList<JSONObject>();

    TwitterApi(JSONObject twitter) throws JSONException {
        this.account = twitter.getJSONObject("account");
        this.consumerKey = twitter.getString("consumerKey");
    }

    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/twitter/".length());
        Map<String, String> oauth = readOAuthHeader(exchange);
        try {
            // Only the consumer key is checked; Twitter also verifies oauth_signature,
            // oauth_timestamp and oauth_nonce, which are ignored here.
            if (!path.equals("oauth/authorize") && !consumerKey.equals(oauth.get("oauth_consumer_key"))) {
                StubServer.respond(exchange, 401, error(32, "Could not authenticate you."));
                return;
            }
            if (path.startsWith("oauth/")) {
                // OAuth parameters come in the header or, like oauth_callback and
                // oauth_verifier from twitter4j, in the body
                oauth.putAll(StubServer.readForm(exchange));
            }
            if (path.equals("oauth/request_token")) {
                String requestToken = UUID.randomUUID().toString();
                callbacks.put(requestToken, oauth.get("oauth_callback"));
                // This secret is never stored, so no later request is checked against it, unlike
                // Twitter.
                sendText(exchange, "oauth_token=" + requestToken + "&oauth_token_secret=" + UUID.randomUUID() + "&oauth_callback_confirmed=true");
            } else if (path.equals("oauth/authorize")) {
                authorize(exchange, oauth.get("oauth_token"));
            } else if (path.equals("oauth/access_token")) {
                accessToken(exchange, oauth.get("oauth_token"), oauth.get("oauth_verifier"));
            } else if (path.equals("1.1/statuses/update.json") || path.equals("1.1/statuses/update_with_media.json")) {
                update(exchange, oauth.get("oauth_token"));
            } else {
                StubServer.respond(exchange, 404, error(34, "Sorry, that page does not exist."));
            }
        } catch (JSONException e) {
            StubServer.respond(exchange, 500, "text/plain", String.valueOf(e).getBytes());
        }
    }

    /**
     * The sign-in page: it approves the data file's account and sends the browser back to the
     * app's callback address.
     */
    private void authorize(HttpExchange exchange, String requestToken) throws IOException {
        String callback = callbacks.get(requestToken);
        if (callback == null) {
            StubServer.respond(exchange, 401, "text/html", "<html>This request token is not valid.</html>".getBytes());
            return;
        }
        String verifier = UUID.randomUUID().toString();
        verifiers.put(requestToken, verifier);
        StubServer.redirect(exchange, callback + (callback.contains("?") ? "&" : "?") + "oauth_token=" + requestToken + "&oauth_verifier=" + verifier);
    }

    private void accessToken(HttpExchange exchange, String requestToken, String verifier) throws IOException, JSONException {
        if (verifier == null || !verifier.equals(verifiers.remove(requestToken))) {
            StubServer.respond(exchange, 401, error(89, "Invalid or expired token."));
            return;
        }
        callbacks.remove(requestToken);
        // Like Twitter's, the token starts with the account id.
        String token = account.getLong("id") + "-" + UUID.randomUUID();
        String secret = UUID.randomUUID().toString();
        accessTokens.put(token, secret);
        sendText(exchange, "oauth_token=" + token + "&oauth_token_secret=" + secret + "&user_id=" + account.getLong("id")
                + "&screen_name=" + account.getString("screenName"));
    }

    private void update(HttpExchange exchange, String token) throws IOException, JSONException {
        if (token == null || !accessTokens.containsKey(token)) {
            StubServer.respond(exchange, 401, error(89, "Invalid or expired token."));
            return;
        }
        boolean withMedia = exchange.getRequestURI().getPath().endsWith("update_with_media.json");
        String status = withMedia ? multipartField(exchange, "status") : StubServer.readForm(exchange).get("status");
        // Code points are counted here, while Twitter weights characters, counting each link as 23
        // and many CJK characters as two.
        if (status == null || status.codePointCount(0, status.length()) > 280) {
            StubServer.respond(exchange, 403, error(186, "Status is over 280 characters."));
            return;
        }
        // Only the last tweet is compared, while Twitter also refuses repeats of other recent
        // tweets.
        if (!tweets.isEmpty() && tweets.get(tweets.size() - 1).getString("text").equals(status)) {
            StubServer.respond(exchange, 403, error(187, "Status is a duplicate."));
            return;
        }
        SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
        JSONObject user = new JSONObject().put("id", account.getLong("id")).put("screen_name", account.getString("screenName"))
                .put("name", account.getString("name"));
        // Ids here count up from 1, unlike Twitter's large generated ids, and withMedia is not a
        // Twitter field; Twitter lists media under entities.
        JSONObject tweet = new JSONObject().put("id", tweets.size() + 1).put("id_str", String.valueOf(tweets.size() + 1))
                .put("text", status).put("created_at", format.format(new Date())).put("user", user).put("withMedia", withMedia);
        tweets.add(tweet);
        StubServer.respond(exchange, 200, tweet);
    }

    private static void sendText(HttpExchange exchange, String text) throws IOException {
        StubServer.respond(exchange, 200, "text/plain", text.getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject error(int code, String message) {
        try {
            return new JSONObject().put("errors", new org.json.JSONArray().put(new JSONObject().put("code", code).put("message", message)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The OAuth parameters of the Authorization header.
     */
    private static Map<String, String> readOAuthHeader(HttpExchange exchange) throws IOException {
        Map<String, String> oauth = new HashMap<String, String>();
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header != null) {
            Matcher parameter = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(header);
            while (parameter.find()) {
                oauth.put(parameter.group(1), URLDecoder.decode(parameter.group(2), "UTF-8"));
            }
        }
        return oauth;
    }

    /**
     * One text field of a multipart/form-data body.
     */
    private static String multipartField(HttpExchange exchange, String name) throws IOException {
        Matcher boundary = Pattern.compile("boundary=(\\S+)").matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
        if (!boundary.find()) {
            return null;
        }
        String body = new String(StubServer.readBody(exchange), StandardCharsets.ISO_8859_1);
        for (String part : body.split("--" + Pattern.quote(boundary.group(1)))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd > 0 && part.substring(0, headersEnd).contains("name=\"" + name + "\"")) {
                String value = part.substring(headersEnd + 4).replaceAll("\r\n$", "");
                return new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }
}
