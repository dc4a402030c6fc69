/*
 * Stand-in for the developer's "send feed link" endpoint (R.string.lorvaza_api_url), which the
 * add-feed screen (FeedListAddToListActivity.SendToDeveloperTask) posts a feed address to when it
 * cannot add it. It takes what the client sends, POST with form fields token= and link=, and answers
 * as the client expects: HTTP 200 with {"success": true} once it has recorded a link that is an
 * http(s) address, {"success": false} for a missing or malformed link, 403 for a token it does not
 * know, 405 for another method. The received links are kept (receivedLinks()).
 * Runs on 127.0.0.1 only; test use: new DeveloperLinkStub(token).start(), then point the app's
 * "lorvaza_api_url" setting at url(). Standalone: java ... hu.lorvaza.stubs.DeveloperLinkStub token [port].
 */
package hu.lorvaza.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class DeveloperLinkStub {

    private static final String PATH = "/api/feed-link";

    private final String token;
    private final int port;
    private final List<String> links = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;

    public DeveloperLinkStub(String token) {
        this(token, 0);
    }

    /** Port 0 takes a free port. */
    public DeveloperLinkStub(String token, int port) {
        this.token = token;
        this.port = port;
    }

    public DeveloperLinkStub start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, this::handle);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    /** The endpoint's address on this machine. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    /** The links received so far, in order, each once. */
    public List<String> receivedLinks() {
        synchronized (links) {
            return new ArrayList<>(links);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                StubHttp.sendJson(exchange, 405, "{\"success\": false}");
                return;
            }
            Map<String, String> form = StubHttp.query(readBody(exchange.getRequestBody()));
            if (!token.equals(form.get("token"))) {
                StubHttp.sendJson(exchange, 403, "{\"success\": false}");
                return;
            }
            String link = form.get("link");
            if (!isWebAddress(link)) {
                StubHttp.sendJson(exchange, 200, "{\"success\": false}");
                return;
            }
            synchronized (links) {
                if (!links.contains(link)) links.add(link);
            }
            StubHttp.sendJson(exchange, 200, "{\"success\": true}");
        } finally {
            exchange.close();
        }
    }

    private static boolean isWebAddress(String link) {
        if (link == null || link.trim().isEmpty()) return false;
        try {
            URI uri = new URI(link.trim());
            return ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) && uri.getHost() != null;
        } catch (Exception e) {
            return false;
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws IOException {
        DeveloperLinkStub stub = new DeveloperLinkStub(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 0).start();
        System.out.println(stub.url());
    }
}
