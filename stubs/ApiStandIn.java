/*
 * Stand-in for the app's web API (ApiCalls.MAIN_URL and MAIN_PURCHASE_URL), which can't be reached
 * from here. It is not the real server: it answers each request that ApiCalls makes, in the form
 * that ApiCalls parses, from the users registered with it since it started. The purchase check
 * stands in for a billing service and answers unpaid unless a test's own call marked the token
 * paid. Run it alone with `java stubs/ApiStandIn.java PORT`, or start it in-process with start().
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ApiStandIn {

    /** A registered user: the fields ApiCalls reads into UserCredentials, and the password. */
    record User(String id, String secureid, String email, String fullName, String pass) {
    }

    final Map<String, User> usersByEmail = new ConcurrentHashMap<>();
    final Set<String> paidTokens = ConcurrentHashMap.newKeySet();
    final HttpServer server;

    ApiStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts it on the given port, or on a free one for 0. */
    public static ApiStandIn start(int port) throws IOException {
        return new ApiStandIn(port);
    }

    /** The base URL to set as the spooftext.api property. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/2.0/index.php";
    }

    /** For a test's own call only: from now on the purchase check answers this token as paid. */
    public void markPaid(String token) {
        paidTokens.add(token);
    }

    public static void main(String[] args) throws IOException {
        System.out.println("API stand-in at " + start(Integer.parseInt(args[0])).url());
    }

    void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String body = answer(query);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    String answer(Map<String, String> q) {
        String task = q.getOrDefault("task", "");
        String email = q.getOrDefault("email", "");
        User user = usersByEmail.get(email);
        switch (task) {
            case "register":
                if (user != null) {
                    return error("The email " + email + " is already registered.");
                }
                if (!q.getOrDefault("pass", "").equals(q.get("passw"))) {
                    return error("The passwords do not match.");
                }
                user = new User(String.valueOf(usersByEmail.size() + 1), UUID.randomUUID().toString(),
                        email, q.getOrDefault("fullname", ""), q.get("pass"));
                usersByEmail.put(email, user);
                return success(user);
            case "login":
                if (user == null || !user.pass().equals(q.get("pass"))) {
                    return error("Wrong email or password.");
                }
                return success(user);
            case "webview":
                String whose = "a visitor";
                if (user != null && user.id().equals(q.get("mid")) && user.secureid().equals(q.get("secureid"))) {
                    whose = user.email();
                }
                return "<html><body><h1>" + escape(q.getOrDefault("set", "")) + "</h1><p>Page for "
                        + escape(whose) + "</p></body></html>";
            case "payment":
                String token = q.getOrDefault("token", "");
                if (paidTokens.contains(token)) {
                    return "success: " + q.get("product") + " paid with token " + token;
                }
                return "error: " + q.get("product") + " is not paid, token " + token;
            default:
                return error("Unknown task " + task + ".");
        }
    }

    static String success(User user) {
        return "[{\"status\":\"success\"},{\"messages\":{\"id\":" + json(user.id()) + ",\"secureid\":"
                + json(user.secureid()) + ",\"email\":" + json(user.email()) + ",\"fullName\":"
                + json(user.fullName()) + ",\"nick\":" + json(user.email().split("@")[0]) + "}}]";
    }

    static String error(String message) {
        return "[{\"status\":\"error\"},{\"messages\":[" + json(message) + "]}]";
    }

    static String json(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
