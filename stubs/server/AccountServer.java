package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the account server, which can't be had here: a small HTTP server on this machine
 * over a users file (hosts, plans, and users with their passwords, plans and devices). It answers
 * HttpExcutor's calls from that data and serves /myreferrals/, /manage/ and /hpapp_page/ as plain
 * pages.
 */
public class AccountServer implements HttpHandler {
    private static final Map<String, String> PAGES = new HashMap<>();
    static {
        PAGES.put("/myreferrals/", "My referrals");
        PAGES.put("/manage/", "Exclude apps");
        PAGES.put("/hpapp_page/", "Sharing this connection");
    }
    private final HttpServer mServer;
    private final File mUsersFile;
    private JsonObject mData;
    /** What the log call received, as "user: text". */
    public final List<String> log = new CopyOnWriteArrayList<>();

    /** Port 0 takes a free one. */
    public AccountServer(int port, File usersFile) throws IOException {
        mUsersFile = usersFile;
        reload();
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this);
        mServer.start();
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** Reads the users file again, dropping what the calls changed. */
    public synchronized void reload() throws IOException {
        String text = new String(Files.readAllBytes(mUsersFile.toPath()), StandardCharsets.UTF_8);
        mData = new JsonParser().parse(text).getAsJsonObject();
        log.clear();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        Scanner body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
        for (String form : new String[] {exchange.getRequestURI().getRawQuery(), body.hasNext() ? body.next() : null}) {
            for (String pair : form == null ? new String[0] : form.split("&")) {
                String[] keyValue = pair.split("=", 2);
                params.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
            }
        }
        String path = exchange.getRequestURI().getPath();
        String page = PAGES.get(path);
        JsonObject answer = page == null ? answer(path, params) : null;
        byte[] reply = (page != null ? "<html><body><h1>" + page + "</h1></body></html>"
                : answer != null ? answer.toString() : "Not found").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", page != null ? "text/html" : "application/json");
        exchange.sendResponseHeaders(page != null || answer != null ? 200 : 404, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private synchronized JsonObject answer(String path, Map<String, String> params) {
        String username = params.get("username");
        JsonObject user = null;
        for (JsonElement element : mData.getAsJsonArray("users")) {
            JsonObject candidate = element.getAsJsonObject();
            // Asked for device info without a user, the sharing device answers with its own account.
            if (username == null ? path.equals("/device/info") && candidate.has("device")
                    : candidate.getAsJsonObject("user").get("username").getAsString().equals(username)) {
                user = candidate;
            }
        }
        switch (path) {
            case "/user/info":
            case "/device/info":
                return user == null ? fail("Unknown user.") : ok(withoutPassword(user));
            case "/user/login":
                return user != null && user.get("password").getAsString().equals(params.get("password"))
                        ? ok(withoutPassword(user)) : fail("Wrong user name or password.");
            case "/user/logout":
                return ok(null);
            case "/log":
                log.add(username + ": " + params.get("text"));
                return ok(null);
            case "/hosts":
            case "/plans":
                return ok(mData.get(path.substring(1)));
            case "/user/purchase":
                for (JsonElement element : mData.getAsJsonArray("plans")) {
                    JsonObject plan = element.getAsJsonObject().deepCopy();
                    if (user != null && plan.get("id").getAsString().equals(params.get("plan"))) {
                        plan.addProperty("expire", LocalDate.now().plusDays(plan.get("days").getAsInt()).toString());
                        user.add("plan", plan);
                        user.addProperty("plan_status", "Normal");
                        return ok(withoutPassword(user));
                    }
                }
                return fail("Unknown user or plan.");
            default:
                return null;
        }
    }

    private static JsonObject withoutPassword(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("password");
        return copy;
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        answer.add("data", data);
        return answer;
    }

    private static JsonObject fail(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 1);
        answer.addProperty("msg", message);
        return answer;
    }
}
