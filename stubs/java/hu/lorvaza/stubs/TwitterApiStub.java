/*
 * Stand-in for the Twitter REST API v1.1 (api.twitter.com/1.1), which the launcher's Twitter client
 * (hu.lorvaza.twitter.TwitterClient) calls. It serves the two calls the app makes, in the API's
 * JSON format, from its own data file (stubs/resources/twitter/accounts.json: users, whom they
 * follow and their tweets):
 *   GET 1.1/friends/list.json?screen_name=...              the users an account follows
 *   GET 1.1/statuses/user_timeline.json?screen_name=...    a user's tweets, newest first (count=)
 * Pictures (profile images, tweet media) are served by the stand-in itself under pictures/, so
 * that nothing is fetched from outside. The OAuth token names the signed-in account (the app's sign-in stand-in issues the screen name);
 * a missing or unknown one is answered with 401 (code 89), an unknown user with 404 (code 34), as
 * the API does. Runs on 127.0.0.1 only; test use: new TwitterApiStub().start(), then point the
 * app's "twitter_api_url" setting at baseUrl(). Standalone: java ... hu.lorvaza.stubs.TwitterApiStub [port].
 */
package hu.lorvaza.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TwitterApiStub {

    private static final String DATA = "/twitter/accounts.json";
    private static final Pattern TOKEN = Pattern.compile("oauth_token=\"([^\"]*)\"");

    private final Map<String, JsonObject> users = new HashMap<>();
    private final int port;
    private HttpServer server;

    public TwitterApiStub() {
        this(0);
    }

    /** Port 0 takes a free port. */
    public TwitterApiStub(int port) {
        this.port = port;
        try (InputStream in = TwitterApiStub.class.getResourceAsStream(DATA)) {
            if (in == null) throw new IllegalStateException("data file " + DATA + " is not on the class path");
            JsonObject data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement user : data.getAsJsonArray("users")) {
                users.put(user.getAsJsonObject().get("screen_name").getAsString(), user.getAsJsonObject());
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public TwitterApiStub start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/1.1/", this::handle);
        server.createContext("/pictures/", StubHttp::sendPicture);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    /** The API's base address, as the "twitter_api_url" setting takes it. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/1.1/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = StubHttp.query(exchange.getRequestURI().getRawQuery());
        String path = exchange.getRequestURI().getPath();
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        Matcher token = TOKEN.matcher(authorization == null ? "" : authorization);
        // Only the oauth_token value is read from the header and looked up as a screen name.
        // Unlike the real API, the OAuth signature, nonce and timestamp are never checked.
        JsonObject account = token.find() ? users.get(token.group(1)) : null;
        if (account == null || !account.has("token")) {
            StubHttp.sendJson(exchange, 401, error(89, "Invalid or expired token."));
            return;
        }
        JsonObject user = users.get(query.getOrDefault("screen_name", ""));
        if (user == null) {
            StubHttp.sendJson(exchange, 404, error(34, "Sorry, that page does not exist."));
            return;
        }
        if (path.equals("/1.1/friends/list.json")) {
            JsonArray friends = new JsonArray();
            if (user.has("friends")) {
                for (JsonElement name : user.getAsJsonArray("friends")) friends.add(profile(users.get(name.getAsString()), exchange));
            }
            JsonObject response = new JsonObject();
            response.add("users", friends);
            // The real friends/list pages by cursor. Here the cursor and count parameters are
            // ignored, every followed user comes in one answer, and next_cursor is always 0.
            response.addProperty("next_cursor", 0);
            response.addProperty("previous_cursor", 0);
            StubHttp.sendJson(exchange, 200, response.toString());
        } else if (path.equals("/1.1/statuses/user_timeline.json")) {
            // Unlike the real user_timeline, count has no upper bound of 200 here, and since_id
            // and max_id are ignored. A request always gets the newest count tweets.
            int count = Integer.parseInt(query.getOrDefault("count", "20"));
            JsonArray timeline = new JsonArray();
            JsonArray tweets = user.has("tweets") ? user.getAsJsonArray("tweets") : new JsonArray();
            for (int i = 0; i < Math.min(count, tweets.size()); i++) {
                JsonObject tweet = tweets.get(i).getAsJsonObject().deepCopy();
                tweet.addProperty("id_str", tweet.get("id").getAsString());
                tweet.add("user", profile(user, exchange));
                // As the API does, a tweet without media has no "entities.media" and no "extended_entities".
                JsonObject entities = new JsonObject();
                if (tweet.has("media")) {
                    JsonArray media = new JsonArray();
                    for (JsonElement name : tweet.getAsJsonArray("media")) {
                        JsonObject item = new JsonObject();
                        item.addProperty("media_url_https", picture(exchange, name.getAsString()));
                        media.add(item);
                    }
                    entities.add("media", media);
                    tweet.add("extended_entities", entities.deepCopy());
                }
                tweet.remove("media");
                // The real API's entities also carry hashtags, urls and user_mentions arrays. Here
                // entities holds only media, or is empty.
                tweet.add("entities", entities);
                timeline.add(tweet);
            }
            StubHttp.sendJson(exchange, 200, timeline.toString());
        } else {
            StubHttp.sendJson(exchange, 404, error(34, "Sorry, that page does not exist."));
        }
    }

    private static JsonObject profile(JsonObject user, HttpExchange exchange) {
        JsonObject profile = new JsonObject();
        profile.addProperty("screen_name", user.get("screen_name").getAsString());
        profile.addProperty("name", user.get("name").getAsString());
        profile.addProperty("profile_image_url_https", picture(exchange, user.get("profile_image").getAsString()));
        return profile;
    }

    /** The address of a picture the stand-in serves, on the address the request came to. */
    private static String picture(HttpExchange exchange, String name) {
        return "http://127.0.0.1:" + exchange.getLocalAddress().getPort() + "/pictures/" + name;
    }

    private static String error(int code, String message) {
        JsonObject detail = new JsonObject();
        detail.addProperty("code", code);
        detail.addProperty("message", message);
        JsonArray errors = new JsonArray();
        errors.add(detail);
        JsonObject response = new JsonObject();
        response.add("errors", errors);
        return response.toString();
    }

    public static void main(String[] args) throws IOException {
        TwitterApiStub stub = new TwitterApiStub(args.length > 0 ? Integer.parseInt(args[0]) : 0).start();
        System.out.println("Twitter API stand-in at " + stub.baseUrl());
    }
}
