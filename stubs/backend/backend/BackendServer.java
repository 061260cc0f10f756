package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's backend (soya_openim_url), on loopback. It answers from a data file
 * ({"accounts": [...], "channels": [...]}):
 * GET /imapp/account/{accId}/getInfo.do gives {"result": {"account": {...}, "channel": {...}}}, the
 * channel being the one named by the account's props {"cid": ...};
 * GET /imapp/channel/{id}/get.do gives {"result": {...channel}}. Unknown ids answer 404.
 */
public class BackendServer {
    private final HttpServer server;
    private final JSONObject data;
    /** The paths asked for, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public BackendServer(int port, Path dataFile) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/imapp/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        String[] parts = path.split("/");
        JSONObject result = null;
        String text = "{}";
        try {
            if (parts.length == 5 && parts[2].equals("account") && parts[4].equals("getInfo.do")) {
                JSONObject account = find("accounts", "accid", parts[3]);
                if (account != null) {
                    result = new JSONObject().put("account", account);
                    String props = account.optString("props");
                    if (props.startsWith("{")) {
                        result.putOpt("channel", find("channels", "id", new JSONObject(props).optString("cid")));
                    }
                }
            } else if (parts.length == 5 && parts[2].equals("channel") && parts[4].equals("get.do")) {
                result = find("channels", "id", parts[3]);
            }
            if (result != null) {
                text = new JSONObject().put("result", result).toString();
            }
        } catch (JSONException e) {
            result = null;
        }
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(result == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject find(String list, String key, String value) {
        JSONArray items = data.optJSONArray(list);
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item != null && value.equals(item.optString(key))) {
                return item;
            }
        }
        return null;
    }
}
