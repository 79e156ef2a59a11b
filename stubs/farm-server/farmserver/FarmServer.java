/*
 * Every request goes through one synchronized handle method, so only one request at a time changes
 * the worker list and the box list. The constructor replays registrations.jsonl through register,
 * so the boxes from earlier runs count again and new workers get the same ids in the same order.
 * New workers are added only to the in-memory farm object; farm.json is read once and never
 * written. Answers are built fresh from memory on each registration.
 */
package farmserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the farm's server (not the real one): answers the app's POST .../dataregistration
 * and .../errorreport on this machine. It keeps the farm's lists in a JSON file (farm.json beside
 * it), stores every registration and error report it receives in a folder, gives new workers
 * their ids, and answers its lists, the new workers' ids and the boxes it holds of the last days.
 * Sign-in is not checked; a checksum that is not the digest of the data and the app's salt is
 * answered with 400.
 *
 * Start: mvn -q -B test-compile exec:java -Dexec.mainClass=farmserver.FarmServer
 *        -Dexec.classpathScope=test -Dexec.args="PORT [farm.json] [store folder]"
 */
public class FarmServer {
    private static final String SALT = "CHECKSUM_SALT_PLACEHOLDER";

    private final JsonObject farm;
    private final File store;
    private final HttpServer http;
    /** The boxes received in registrations, as the app sent them. */
    private final JsonArray boxes = new JsonArray();

    public FarmServer(int port, File farmFile, File store) throws IOException {
        this.farm = JsonParser.parseString(new String(Files.readAllBytes(farmFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        this.store = store;
        store.mkdirs();
        File registrations = new File(store, "registrations.jsonl");
        if (registrations.exists()) {
            for (String line : Files.readAllLines(registrations.toPath(), StandardCharsets.UTF_8)) {
                register(JsonParser.parseString(line).getAsJsonObject().getAsJsonObject("data").getAsJsonArray("collectedData"));
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    public int start() {
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        File farmFile = new File(args.length > 1 ? args[1] : "stubs/farm-server/farm.json");
        File store = new File(args.length > 2 ? args[2] : "target/farm-server-store");
        System.out.println("Farm server on 127.0.0.1:" + new FarmServer(port, farmFile, store).start() + ", storing in " + store);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String data = form.getOrDefault("data", "");
        if (!"POST".equals(exchange.getRequestMethod()) || !(path.endsWith("/dataregistration") || path.endsWith("/errorreport"))) {
            answer(exchange, 404, "{\"error\":\"not found\"}");
        } else if (!sha256(data + SALT).equals(form.get("checksum"))) {
            answer(exchange, 400, "{\"error\":\"bad checksum\"}");
        } else if (path.endsWith("/errorreport")) {
            append("errorreports.txt", "GUID: " + form.get("guid") + "\n" + data + "\n----\n");
            answer(exchange, 200, "{\"status\":\"ok\"}");
        } else {
            JsonObject received = new JsonObject();
            received.addProperty("guid", form.get("guid"));
            received.addProperty("login", form.get("login"));
            received.addProperty("db", form.get("db"));
            received.add("data", JsonParser.parseString(data));
            append("registrations.jsonl", received.toString() + "\n");
            answer(exchange, 200, register(received.getAsJsonObject("data").getAsJsonArray("collectedData")).toString());
        }
    }

    /** Takes in a registration and builds the answer: the farm's lists, new workers' ids, boxes. */
    private JsonObject register(JsonArray collectedData) {
        JsonArray workers = farm.getAsJsonArray("workers");
        JsonArray registeredWorkers = new JsonArray();
        for (JsonElement part : collectedData) {
            JsonObject o = part.getAsJsonObject();
            if (o.has("newWorkers")) {
                for (JsonElement w : o.getAsJsonArray("newWorkers")) {
                    JsonObject worker = w.getAsJsonObject().deepCopy();
                    String code = worker.get("code").getAsString();
                    JsonObject known = workerByCode(code);
                    if (known == null) {
                        known = worker;
                        known.addProperty("id", workers.size() + 1);
                        known.addProperty("boxCode", "");
                        workers.add(known);
                    }
                    JsonObject id = new JsonObject();
                    id.addProperty("code", code);
                    id.add("id", known.get("id"));
                    registeredWorkers.add(id);
                }
            }
            if (o.has("registeredBoxes")) boxes.addAll(o.getAsJsonArray("registeredBoxes"));
        }
        JsonObject answer = new JsonObject();
        for (String key : new String[]{"areas", "workType", "classes", "naves", "registerPts", "profiles", "defaults"}) {
            answer.add(key, farm.get(key));
        }
        JsonArray answeredWorkers = new JsonArray();
        for (JsonElement w : workers) {
            JsonObject worker = w.getAsJsonObject().deepCopy();
            worker.add("registeredBoxes", new JsonArray());
            answeredWorkers.add(worker);
        }
        answer.add("workers", answeredWorkers);
        answer.add("registeredWorkers", registeredWorkers);
        answer.add("registeredBoxes", recentBoxes(false));
        answer.add("boxInfo", recentBoxes(true));
        return answer;
    }

    /** The boxes with a code of the last boxDaysValid days, as the app's box lists read them. */
    private JsonArray recentBoxes(boolean info) {
        int days = farm.getAsJsonObject("defaults").get("boxDaysValid").getAsInt();
        String since = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - days * 86400000L));
        JsonArray result = new JsonArray();
        for (JsonElement b : boxes) {
            JsonObject box = b.getAsJsonObject();
            String code = box.has("boxCode") ? box.get("boxCode").getAsString() : "";
            if (code.isEmpty() || code.equals("null") || box.get("date").getAsString().compareTo(since) < 0) continue;
            JsonObject r = new JsonObject();
            r.add("date", box.get("date"));
            r.addProperty("boxCode", code);
            r.add("rat", box.get("rat"));
            if (info) {
                JsonObject worker = workerByCode(box.get("worker").getAsString());
                if (worker != null) r.add("idw", worker.get("id"));
                r.add("aId", box.get("area"));
                r.add("cId", box.get("cropClass"));
            } else {
                r.add("worker", box.get("worker"));
                r.add("amount", box.get("amount"));
                r.add("area", box.get("area"));
                r.add("cropClass", box.get("cropClass"));
            }
            result.add(r);
        }
        return result;
    }

    private JsonObject workerByCode(String code) {
        for (JsonElement w : farm.getAsJsonArray("workers")) {
            if (w.getAsJsonObject().get("code").getAsString().equals(code)) return w.getAsJsonObject();
        }
        return null;
    }

    private void append(String file, String text) throws IOException {
        Files.write(new File(store, file).toPath(), text.getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void answer(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
