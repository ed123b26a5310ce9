package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * Stand-in for the app's server, which this build cannot reach. GET /tapi/<pmid> answers
 * {"TITLE": ...} from citations.tsv beside this file. POST /sync/<table> takes {"ck", "rows"},
 * keeps the rows per customer key and table, merges each row by id with the newest "modified"
 * winning (deleted marks kept), and answers every kept row.
 * Start: java -cp target/classes:<android-all jar, for org.json> server.AppServer [port]
 */
public class AppServer {

    private final HttpServer http;
    private final Map<String, String> titles = new HashMap<>();
    private final Map<String, Map<String, JSONObject>> kept = new HashMap<>();

    public AppServer(int port) throws IOException {
        try (InputStream in = AppServer.class.getResourceAsStream("citations.tsv")) {
            Scanner lines = new Scanner(in, "UTF-8");
            while (lines.hasNextLine()) {
                String[] row = lines.nextLine().split("\t");
                titles.put(row[0], row[1]);
            }
        }
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int status = 200;
        String body = "";
        try {
            if (path.startsWith("/tapi/") && titles.containsKey(path.substring(6)))
                body = new JSONObject().put("TITLE", titles.get(path.substring(6))).toString();
            else if (path.startsWith("/sync/")) {
                JSONObject request = new JSONObject(new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
                body = merge(request.getString("ck") + path, request.getJSONArray("rows")).toString();
            } else
                status = 404;
        } catch (JSONException | RuntimeException e) {
            status = 400;
        }
        byte[] bytes = body.getBytes("UTF-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    // keeps the newer of each row, by id, under key; answers every row kept
    public synchronized JSONArray merge(String key, JSONArray rows) throws JSONException {
        Map<String, JSONObject> table = kept.computeIfAbsent(key, k -> new LinkedHashMap<>());
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i), old = table.get(row.getString("id"));
            if (old == null || row.optLong("modified") >= old.optLong("modified"))
                table.put(row.getString("id"), row);
        }
        return new JSONArray(table.values());
    }

    public static void main(String[] args) throws IOException {
        System.out.println("listening on " + new AppServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).getPort());
    }
}
