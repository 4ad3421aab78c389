/*
 * Stand-in for the game's own server, https://game-server.example, on this machine (port 443,
 * the certificate of the JVM setting javax.net.ssl.keyStore; stubs/hosts maps the name here).
 * POST /pay/c/googleOrderLog.jsp keeps the posted order log and answers "ok". POST
 * /pay/google/toCheck credits a paid order once: code 1 the first time an order is posted, code
 * 2 for an order already credited.
 */
package example.gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLContext;

public final class GameServer {
    private static final List<Map<String, String>> orderLogs = Collections.synchronizedList(new ArrayList<>());
    private static final Set<String> creditedOrders = Collections.synchronizedSet(new HashSet<>());
    private static HttpsServer server;

    private GameServer() {
    }

    /** Starts the server unless this JVM has; a port that another one already serves is left to it. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        try {
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        } catch (BindException e) {
            System.out.println("GameServer: port 443 is taken; the server already running there answers");
            return;
        }
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/pay/c/googleOrderLog.jsp", exchange -> {
            orderLogs.add(form(exchange));
            reply(exchange, "ok");
        });
        server.createContext("/pay/google/toCheck", exchange -> {
            String order = form(exchange).get("order");
            String code = creditedOrders.add(order) ? "1" : "2";
            try {
                reply(exchange, new JSONObject().put("code", code).put("order", order).toString());
            } catch (JSONException e) {
                throw new IOException(e);
            }
        });
        server.start();
    }

    /** The order logs posted so far, oldest first. */
    public static List<Map<String, String>> orderLogs() {
        synchronized (orderLogs) {
            return new ArrayList<>(orderLogs);
        }
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        System.out.println("GameServer: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + fields);
        return fields;
    }

    private static void reply(HttpExchange exchange, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        System.out.println("GameServer: answers " + text);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
