package logserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the log service (soya_log_cfurl), on loopback. GET /config gives the log
 * configuration {"endpoint": where log groups go}; POST /logs takes one log group as JSON and keeps it.
 */
public class LogServer {
    private final HttpServer server;
    /** The log groups taken, in order. */
    public final List<JSONObject> groups = new CopyOnWriteArrayList<>();

    public LogServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        String endpoint = "http://127.0.0.1:" + port + "/logs";
        server.createContext("/config", exchange -> answer(exchange, 200, "{\"endpoint\":\"" + endpoint + "\"}"));
        server.createContext("/logs", this::takeGroup);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void takeGroup(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(body);
        }
        try {
            groups.add(new JSONObject(body.toString(StandardCharsets.UTF_8)));
            answer(exchange, 200, "{}");
        } catch (JSONException e) {
            answer(exchange, 400, "{}");
        }
    }

    private static void answer(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
