/*
 * Stand-in for the YouTube Data API v3 (youtube.googleapis.com/youtube/v3), which the launcher
 * calls through google-api-services-youtube (YoutubeViewModel, YoutubeSyncTask). It serves the four
 * calls the app makes, in the API's JSON format, from its own data file
 * (stubs/resources/youtube/accounts.json: accounts with their subscriptions, channels with their
 * uploads playlists and videos):
 *   GET youtube/v3/channels?part=snippet&mine=true         the signed-in account's channel
 *   GET youtube/v3/channels?part=contentDetails&id=...     a channel's uploads playlist
 *   GET youtube/v3/subscriptions?part=snippet&mine=true    the account's subscriptions, paged
 *                                                           by maxResults/pageToken
 *   GET youtube/v3/playlistItems?playlistId=...            a playlist's videos, newest first
 * Pictures (channel and video thumbnails) are served by the stand-in itself under thumbnails/, so
 * that nothing is fetched from outside. The bearer token names the account (the app's Google sign-in stand-in sends the account name);
 * a missing or unknown one is answered with 401, an unknown playlist with 404, as the API does.
 * Runs on 127.0.0.1 only; test use: new YoutubeApiStub().start(), then point the app's
 * "youtube_api_url" setting at rootUrl(). Standalone: java ... hu.lorvaza.stubs.YoutubeApiStub [port].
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

public final class YoutubeApiStub {

    private static final String DATA = "/youtube/accounts.json";

    private final Map<String, JsonObject> accounts = new HashMap<>();
    private final Map<String, JsonObject> channels = new HashMap<>();
    private final int port;
    private HttpServer server;

    public YoutubeApiStub() {
        this(0);
    }

    /** Port 0 takes a free port. */
    public YoutubeApiStub(int port) {
        this.port = port;
        try (InputStream in = YoutubeApiStub.class.getResourceAsStream(DATA)) {
            if (in == null) throw new IllegalStateException("data file " + DATA + " is not on the class path");
            JsonObject data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement account : data.getAsJsonArray("accounts")) {
                accounts.put(account.getAsJsonObject().get("email").getAsString(), account.getAsJsonObject());
            }
            for (JsonElement channel : data.getAsJsonArray("channels")) {
                channels.put(channel.getAsJsonObject().get("id").getAsString(), channel.getAsJsonObject());
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public YoutubeApiStub start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/youtube/v3/", this::handle);
        server.createContext("/thumbnails/", StubHttp::sendPicture);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    /** The root address, as YouTube.Builder.setRootUrl takes it. */
    public String rootUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> query = StubHttp.query(exchange.getRequestURI().getRawQuery());
            String path = exchange.getRequestURI().getPath().substring("/youtube/v3/".length());
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            // The bearer token is looked up directly as an account email. Unlike the real API, no
            // OAuth access token is validated, so a request with any known email counts as signed
            // in.
            JsonObject account = authorization == null || !authorization.startsWith("Bearer ")
                    ? null : accounts.get(authorization.substring("Bearer ".length()));
            if (account == null) {
                send(exchange, 401, error(401, "Request had invalid authentication credentials.", "authError"));
                return;
            }
            switch (path) {
                case "channels":
                    send(exchange, 200, channels(account, query));
                    break;
                case "subscriptions":
                    send(exchange, 200, subscriptions(account, query));
                    break;
                case "playlistItems":
                    JsonObject items = playlistItems(query);
                    if (items == null) {
                        send(exchange, 404, error(404, "The playlist identified with the request's playlistId parameter cannot be found.", "playlistNotFound"));
                    } else {
                        send(exchange, 200, items);
                    }
                    break;
                default:
                    send(exchange, 404, error(404, "Not Found", "notFound"));
            }
        } catch (RuntimeException e) {
            send(exchange, 400, error(400, String.valueOf(e.getMessage()), "badRequest"));
        }
    }

    private JsonObject channels(JsonObject account, Map<String, String> query) {
        JsonArray items = new JsonArray();
        // The part parameter is ignored. mine=true always gives just the snippet, and an id list
        // gives contentDetails and snippet. The real API returns exactly the parts requested and
        // rejects a request without part.
        if ("true".equals(query.get("mine"))) {
            JsonObject channel = new JsonObject();
            channel.addProperty("kind", "youtube#channel");
            channel.addProperty("id", account.get("channelId").getAsString());
            channel.add("snippet", snippet(account.get("title").getAsString(), picture(account.get("thumbnail").getAsString())));
            items.add(channel);
        } else if (query.containsKey("id")) {
            for (String id : query.get("id").split(",")) {
                JsonObject known = channels.get(id);
                if (known == null) continue;
                JsonObject channel = new JsonObject();
                channel.addProperty("kind", "youtube#channel");
                channel.addProperty("id", id);
                JsonObject playlists = new JsonObject();
                playlists.addProperty("uploads", known.get("uploads").getAsString());
                JsonObject details = new JsonObject();
                details.add("relatedPlaylists", playlists);
                channel.add("contentDetails", details);
                channel.add("snippet", snippet(known.get("title").getAsString(), picture(known.get("thumbnail").getAsString())));
                items.add(channel);
            }
        }
        return list("youtube#channelListResponse", items, null);
    }

    private JsonObject subscriptions(JsonObject account, Map<String, String> query) {
        JsonArray ids = account.getAsJsonArray("subscriptions");
        // The mine parameter is not checked, so the signed-in account's subscriptions always come
        // back. maxResults has no cap of 50 as in the real API. pageToken is a plain item offset,
        // not an opaque token. For example, 7 subscriptions with maxResults 5 give a page of 5
        // with next token "5", then a page of 2 with none.
        int max = Integer.parseInt(query.getOrDefault("maxResults", "5"));
        int start = Integer.parseInt(query.getOrDefault("pageToken", "0"));
        JsonArray items = new JsonArray();
        for (int i = start; i < Math.min(ids.size(), start + max); i++) {
            JsonObject channel = channels.get(ids.get(i).getAsString());
            JsonObject snippet = snippet(channel.get("title").getAsString(), picture(channel.get("thumbnail").getAsString()));
            JsonObject resourceId = new JsonObject();
            resourceId.addProperty("kind", "youtube#channel");
            resourceId.addProperty("channelId", channel.get("id").getAsString());
            snippet.add("resourceId", resourceId);
            JsonObject subscription = new JsonObject();
            subscription.addProperty("kind", "youtube#subscription");
            subscription.addProperty("id", account.get("channelId").getAsString() + "." + channel.get("id").getAsString());
            subscription.add("snippet", snippet);
            items.add(subscription);
        }
        String next = start + max < ids.size() ? String.valueOf(start + max) : null;
        return list("youtube#subscriptionListResponse", items, next);
    }

    private JsonObject playlistItems(Map<String, String> query) {
        String playlistId = query.get("playlistId");
        for (JsonObject channel : channels.values()) {
            if (!channel.get("uploads").getAsString().equals(playlistId)) continue;
            int max = Integer.parseInt(query.getOrDefault("maxResults", "5"));
            JsonArray items = new JsonArray();
            JsonArray videos = channel.getAsJsonArray("videos");
            // Only the first maxResults videos ever come back. pageToken is ignored and no
            // nextPageToken is set, unlike the real playlistItems, which pages through the whole
            // playlist.
            for (int i = 0; i < Math.min(videos.size(), max); i++) {
                JsonObject video = videos.get(i).getAsJsonObject();
                String videoId = video.get("id").getAsString();
                JsonObject snippet = snippet(video.get("title").getAsString(), picture(videoId + "-default.png"));
                JsonObject high = new JsonObject();
                high.addProperty("url", picture(videoId + "-high.png"));
                snippet.getAsJsonObject("thumbnails").add("high", high);
                snippet.addProperty("channelId", channel.get("id").getAsString());
                snippet.addProperty("playlistId", playlistId);
                snippet.addProperty("publishedAt", video.get("publishedAt").getAsString());
                JsonObject resourceId = new JsonObject();
                resourceId.addProperty("kind", "youtube#video");
                resourceId.addProperty("videoId", videoId);
                snippet.add("resourceId", resourceId);
                JsonObject details = new JsonObject();
                details.addProperty("videoId", videoId);
                details.addProperty("videoPublishedAt", video.get("publishedAt").getAsString());
                JsonObject item = new JsonObject();
                item.addProperty("kind", "youtube#playlistItem");
                item.addProperty("id", playlistId + "." + videoId);
                item.add("snippet", snippet);
                item.add("contentDetails", details);
                items.add(item);
            }
            return list("youtube#playlistItemListResponse", items, null);
        }
        return null;
    }

    /** The address of a picture the stand-in serves. */
    private String picture(String name) {
        return rootUrl() + "thumbnails/" + name;
    }

    private static JsonObject snippet(String title, String thumbnailUrl) {
        JsonObject thumbnail = new JsonObject();
        thumbnail.addProperty("url", thumbnailUrl);
        JsonObject thumbnails = new JsonObject();
        thumbnails.add("default", thumbnail);
        JsonObject snippet = new JsonObject();
        snippet.addProperty("title", title);
        snippet.add("thumbnails", thumbnails);
        return snippet;
    }

    private static JsonObject list(String kind, JsonArray items, String nextPageToken) {
        JsonObject response = new JsonObject();
        response.addProperty("kind", kind);
        if (nextPageToken != null) response.addProperty("nextPageToken", nextPageToken);
        JsonObject pageInfo = new JsonObject();
        // pageInfo carries only resultsPerPage, set to the number of items on this page. The real
        // API also reports totalResults.
        pageInfo.addProperty("resultsPerPage", items.size());
        response.add("pageInfo", pageInfo);
        response.add("items", items);
        return response;
    }

    private static JsonObject error(int code, String message, String reason) {
        JsonObject detail = new JsonObject();
        detail.addProperty("message", message);
        detail.addProperty("domain", "youtube");
        detail.addProperty("reason", reason);
        JsonArray errors = new JsonArray();
        errors.add(detail);
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        error.add("errors", errors);
        JsonObject response = new JsonObject();
        response.add("error", error);
        return response;
    }

    private static void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
        StubHttp.sendJson(exchange, status, body.toString());
    }

    public static void main(String[] args) throws IOException {
        YoutubeApiStub stub = new YoutubeApiStub(args.length > 0 ? Integer.parseInt(args[0]) : 0).start();
        System.out.println("YouTube Data API stand-in at " + stub.rootUrl());
    }
}
