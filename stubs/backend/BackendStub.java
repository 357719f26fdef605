// Stand-in for the app's REST backend (the API that ApiService and ApiMainService call) and for the
// public IP-echo and speed-test services the diagnostics use: a JDK HTTP server on a loopback port
// answering from the JSON files of a data folder (stubs/backend/data), laid out like the Firestore
// stand-in's documents (<collection>/<id>.json) so that one folder serves both. The first segment of
// a path names a mirror and is ignored: http://127.0.0.1:<port>/api/, .../r1/, .../r2/ are the same
// backend, unless a test takes a mirror down (down): its requests are then closed unanswered, as by a
// host that is gone. Paths after it:
//   <app>-settings               GET   apps/<app>.json
//   <app>-[ss_|wg_]servers       GET   list "openvpn" / "ss" / "wg" of servers/<app>.json
//   <app>-[ss_|wg_]server        POST  JSON string, the PEM-armoured ip -> configs_<ovpn|ss|wg>/<ip>.json
//   <app>/faq/<lang>             GET   "questions" of faq/<lang>.json
//   activate                     POST  refused: no code is valid here (a licence check)
//   emergency_config             GET   emergency.json (a JSON string)
//   get_pro                      POST  {subscriptionId, packageName, token}: refused, no purchase is valid here
//   <app>/connection_error       POST  form name, message -> the report as JSON
//   ip                           GET   the caller's address, plain text
//   speedtest                    GET   speedtest.json, LOCAL replaced by this server's host:port
//   download?size=<n>            GET   n zero bytes
// Not found: 404 {"error":1006}; every code 500 {"error":1001}, every purchase 403
// {"error":1005}; a malformed request 400 {"error":1000}.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.valtavo.lib.pem.PemHeader;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendStub {
    private static final Pattern API = Pattern.compile("([\\w.]+)-(ss_|wg_)?(settings|servers|server)");
    private static final Pattern FAQ = Pattern.compile("[\\w.]+/faq/(.+)");
    private final Gson gson = new Gson();
    private final File data;
    private final HttpServer server;
    /** "METHOD path" of each request, oldest first. */
    public final List<String> log = Collections.synchronizedList(new ArrayList<>());
    /** Mirrors that are down, e.g. "api". */
    public final Set<String> down = ConcurrentHashMap.newKeySet();

    /** Starts serving {@code data} on {@code port} of 127.0.0.1 (0: a free port). */
    public BackendStub(File data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "backend-stub");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
    }

    /** Base URL of a mirror, e.g. url("api") = http://127.0.0.1:port/api/. */
    public String url(String mirror) {
        return "http://" + host() + "/" + mirror + "/";
    }

    /** reserve_urls.json with its paths made URLs of this server. */
    public String reserveUrls() throws IOException {
        return read("reserve_urls.json").replace("\"/", "\"http://" + host() + "/");
    }

    public void stop() {
        server.stop(0);
    }

    private String host() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        log.add(exchange.getRequestMethod() + " " + path);
        int cut = path.indexOf('/', 1);
        if (down.contains(path.substring(1, cut < 0 ? path.length() : cut))) {
            exchange.close();
            return;
        }
        String rest = path.substring(cut < 0 ? 1 : cut + 1);
        int status = 200;
        String out;
        try {
            Matcher api = API.matcher(rest);
            Matcher faq = FAQ.matcher(rest);
            if (rest.equals("ip")) {
                out = exchange.getRemoteAddress().getAddress().getHostAddress();
            } else if (rest.equals("download")) {
                String query = exchange.getRequestURI().getQuery();
                long size = Long.parseLong(query.substring(query.indexOf("size=") + 5).split("&")[0]);
                exchange.sendResponseHeaders(200, size);
                try (OutputStream stream = exchange.getResponseBody()) {
                    byte[] chunk = new byte[65536];
                    for (long left = size; left > 0; left -= chunk.length) {
                        stream.write(chunk, 0, (int) Math.min(left, chunk.length));
                    }
                }
                return;
            } else if (rest.equals("speedtest")) {
                out = read("speedtest.json").replace("LOCAL", host());
            } else if (rest.equals("emergency_config")) {
                out = read("emergency.json");
            } else if (rest.equals("activate")) {
                status = 500;
                out = "{\"error\":1001}";
            } else if (rest.equals("get_pro")) {
                gson.fromJson(body, JsonObject.class).get("token").getAsString();
                status = 403;
                out = "{\"error\":1005}";
            } else if (rest.endsWith("/connection_error")) {
                out = gson.toJson(form(body));
            } else if (faq.matches()) {
                out = field(doc("faq", faq.group(1)), "questions");
            } else if (api.matches()) {
                String group = api.group(2) == null ? null : api.group(2).substring(0, 2);
                if (api.group(3).equals("settings")) {
                    out = doc("apps", api.group(1));
                } else if (api.group(3).equals("servers")) {
                    out = field(doc("servers", api.group(1)), group == null ? "openvpn" : group);
                } else {
                    String ip = PemHeader.decode(gson.fromJson(body, String.class)).trim();
                    out = doc("configs_" + (group == null ? "ovpn" : group), ip);
                }
            } else {
                out = null;
            }
            if (out == null) {
                status = 404;
                out = "{\"error\":1006}";
            }
        } catch (RuntimeException e) {
            status = 400;
            out = "{\"error\":1000}";
        }
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", rest.equals("ip") ? "text/plain" : "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(bytes);
        }
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8);
    }

    /** The document <dir>/<id>.json; null when there is none. */
    private String doc(String dir, String id) throws IOException {
        if (id == null || !id.matches("\\w[\\w.-]*") || !new File(data, dir + "/" + id + ".json").isFile()) {
            return null;
        }
        return read(dir + "/" + id + ".json");
    }

    private String field(String json, String name) {
        JsonElement value = json == null ? null : gson.fromJson(json, JsonObject.class).get(name);
        return value == null ? null : value.toString();
    }

    private static Map<String, String> form(String body) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }
}
