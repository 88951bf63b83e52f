/*
 * Stand-in for the bank's sign-in service, a small HTTP server on this machine (loopback only).
 * It answers from each request: the q2token header names the user (USERS below), an unknown
 * token is refused. It serves mobilews/logonUser, mobilews/preLogonUser, ssoLogin (the SSO
 * content of a vendor module, VENDORS below) and the page that the app's web view loads
 * (mobile/index.html), whose buttons call the app's web extensions "pushV1" and "contacts".
 * Start: java stubs/src/main/java/stubs/signin/SignInServer.java [port] (default 8765), or
 * SignInServer.start(port) / SignInServer.stop() from a test.
 */
package stubs.signin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SignInServer {
    public static final int DEFAULT_PORT = 8765;

    /** The known users, by the token that the app sends in the q2token header. */
    static final Map<String, User> USERS = Map.of(
            "token-alice", new User("alice", 1001),
            "token-bob", new User("bob", 1002));

    /** The vendors that ssoLogin serves content for: vendorId to {product, institution id}. */
    static final Map<Integer, String[]> VENDORS = Map.of(1, new String[] {"zelle", "inst-0001"});

    private static final Map<String, User> SESSIONS = new ConcurrentHashMap<>();
    private static HttpServer server;

    record User(String name, long id) {
    }

    private SignInServer() {
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("Sign-in stand-in listening on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    /** Starts the server on 127.0.0.1:port (0 picks a free port) and returns the port it listens on. */
    public static synchronized int start(int port) throws IOException {
        stop();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/mobilews/logonUser", SignInServer::logonUser);
        server.createContext("/mobilews/preLogonUser", SignInServer::preLogonUser);
        server.createContext("/ssoLogin", SignInServer::ssoLogin);
        server.createContext("/mobile/index.html", SignInServer::page);
        server.start();
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            SESSIONS.clear();
        }
    }

    private static User user(HttpExchange exchange) {
        String token = exchange.getRequestHeaders().getFirst("q2token");
        return token == null ? null : USERS.get(token);
    }

    private static void logonUser(HttpExchange exchange) throws IOException {
        readBody(exchange);
        User user = user(exchange);
        if (!"POST".equals(exchange.getRequestMethod()) || user == null) {
            send(exchange, 401, "application/json", "{\"resultCode\":1,\"resultSubCode\":0,\"errorMessage\":\"Unknown user\"}");
            return;
        }
        String session = UUID.randomUUID().toString();
        SESSIONS.put(session, user);
        exchange.getResponseHeaders().add("Set-Cookie", "session=" + session + "; Path=/");
        send(exchange, 200, "application/json", "{\"resultCode\":0,\"resultSubCode\":0,\"userName\":" + quote(user.name())
                + ",\"userId\":" + user.id() + ",\"q2token\":" + quote(exchange.getRequestHeaders().getFirst("q2token")) + "}");
    }

    private static void preLogonUser(HttpExchange exchange) throws IOException {
        User user = user(exchange);
        if (user == null) {
            send(exchange, 401, "application/json", "{\"resultCode\":1}");
        } else {
            send(exchange, 200, "application/json", "{\"resultCode\":0,\"userName\":" + quote(user.name()) + "}");
        }
    }

    /** Body {"vendorId": n}: the vendor's SSO content, {"data": {"data": "<config JSON>"}}, for a known user. */
    private static void ssoLogin(HttpExchange exchange) throws IOException {
        Matcher vendor = Pattern.compile("\"vendorId\"\\s*:\\s*(\\d+)").matcher(readBody(exchange));
        User user = user(exchange);
        String[] config = vendor.find() ? VENDORS.get(Integer.parseInt(vendor.group(1))) : null;
        if (user == null || config == null) {
            send(exchange, user == null ? 401 : 404, "application/json",
                    "{\"error\":" + quote(user == null ? "Unknown user" : "Unknown vendor") + "}");
            return;
        }
        String host = exchange.getRequestHeaders().getFirst("Host");
        String content = "{\"URL\":" + quote("http://" + host + "/mobile/index.html?") + ",\"instID\":" + quote(config[1])
                + ",\"product\":" + quote(config[0]) + ",\"token\":" + quote(config[0] + "-" + user.name() + "-" + UUID.randomUUID()) + "}";
        send(exchange, 200, "application/json", "{\"data\":{\"data\":" + quote(content) + "}}");
    }

    private static void page(HttpExchange exchange) throws IOException {
        User user = null;
        List<String> cookies = exchange.getRequestHeaders().get("Cookie");
        for (String cookie : cookies == null ? List.<String>of() : cookies) {
            Matcher session = Pattern.compile("session=([\\w-]+)").matcher(cookie);
            if (session.find()) {
                user = SESSIONS.get(session.group(1));
            }
        }
        String who = user == null ? "Not signed in" : "Signed in as " + user.name();
        send(exchange, 200, "text/html; charset=utf-8", """
                <!DOCTYPE html>
                <html><head><meta name="viewport" content="width=device-width"><title>Home</title></head>
                <body>
                <p id="user">%s</p>
                <button onclick="pushV1.send(1, JSON.stringify({action: 'getEnrollment'}))">Push status</button>
                <button onclick="pushV1.send(2, JSON.stringify({action: 'enroll', data: {nickname: 'My phone'}}))">Enroll push</button>
                <button onclick="pushV1.send(3, JSON.stringify({action: 'unenroll'}))">Unenroll push</button>
                <button onclick="contacts.send(4, '')">Pick a contact</button>
                <button onclick="navigation.open(location.origin + '/mobile/index.html', 'OVER_BROWSER')">Open in browser</button>
                <pre id="out"></pre>
                <script>
                  window.addEventListener('message', function (e) {
                    document.getElementById('out').textContent += JSON.stringify(e.data) + '\\n';
                  });
                </script>
                </body></html>
                """.formatted(who));
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String quote(String value) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : value.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }
}
