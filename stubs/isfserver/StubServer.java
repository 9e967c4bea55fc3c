// Replacement for the servers that cannot be reached here: the app's own server (/public/),
// Twitter's API (/twitter/) and Foursquare's API (/foursquare/), on one free loopback port.
// start() also points the app at it through its settings (system properties).
package isfserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public final class StubServer {
    private static String baseUrl;

    private StubServer() {
    }

    /**
     * Starts the replacement once for this process, with the store data of dataFile, and returns
     * its base address. The accounts that the sign-in pages approve are the data file's.
     */
    public static synchronized String start(File dataFile) throws IOException, JSONException {
        if (baseUrl != null) {
            return baseUrl;
        }
        JSONObject data = readJson(dataFile);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/public/", new AppServer(dataFile));
        server.createContext("/twitter/", new TwitterApi(data.getJSONObject("twitter")));
        server.createContext("/foursquare/", new FoursquareApi(data.getJSONObject("foursquare"), dataFile));
        server.start();

        JSONObject twitter = data.getJSONObject("twitter");
        System.setProperty("isf.serverUrl", baseUrl + "public/");
        System.setProperty("twitter4j.oauth.consumerKey", twitter.getString("consumerKey"));
        System.setProperty("twitter4j.oauth.consumerSecret", twitter.getString("consumerSecret"));
        System.setProperty("twitter4j.restBaseURL", baseUrl + "twitter/1.1/");
        System.setProperty("twitter4j.oauth.requestTokenURL", baseUrl + "twitter/oauth/request_token");
        System.setProperty("twitter4j.oauth.authorizationURL", baseUrl + "twitter/oauth/authorize");
        System.setProperty("twitter4j.oauth.authenticationURL", baseUrl + "twitter/oauth/authenticate");
        System.setProperty("twitter4j.oauth.accessTokenURL", baseUrl + "twitter/oauth/access_token");
        System.setProperty("foursquare.authenticateUrl", baseUrl + "foursquare/oauth2/authenticate");
        System.setProperty("foursquare.apiUrl", baseUrl + "foursquare/v2/");
        System.setProperty("foursquare.clientId", data.getJSONObject("foursquare").getString("clientId"));
        JSONObject facebook = data.getJSONObject("facebook");
        System.setProperty("facebook.user.id", facebook.getString("id"));
        System.setProperty("facebook.user.name", facebook.getString("name"));
        return baseUrl;
    }

    static JSONObject readJson(File file) throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    static byte[] readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * The query and an urlencoded body, decoded in the charset that the request names (UTF-8 when
     * it names none).
     */
    static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Matcher charset = Pattern.compile("charset=([\\w-]+)").matcher(contentType);
        String encoding = charset.find() ? charset.group(1) : "UTF-8";
        Map<String, String> form = new HashMap<String, String>();
        parsePairs(exchange.getRequestURI().getRawQuery(), encoding, form);
        if (contentType.startsWith("application/x-www-form-urlencoded")) {
            parsePairs(new String(readBody(exchange), StandardCharsets.ISO_8859_1), encoding, form);
        }
        return form;
    }

    private static void parsePairs(String pairs, String encoding, Map<String, String> form) throws IOException {
        if (pairs == null || pairs.isEmpty()) {
            return;
        }
        for (String pair : pairs.split("&")) {
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            form.put(URLDecoder.decode(name, encoding), URLDecoder.decode(value, encoding));
        }
    }

    static void respond(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    static void respond(HttpExchange exchange, int code, JSONObject body) throws IOException {
        respond(exchange, code, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void redirect(HttpExchange exchange, String location) throws IOException {
        exchange.getResponseHeaders().set("Location", location);
        respond(exchange, 302, "text/html", new byte[0]);
    }
}
