package host;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the plug-in's licence server (stubs/): a small HTTP server on a free loopback port
 * that answers every check with a refusal. The host runner and the tests point the plug-in's
 * setting (HttpClient.LICENCE_URL) at it.
 */
public class LicenceServer {
    public final AtomicInteger checks = new AtomicInteger();
    private final HttpServer server;

    public LicenceServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/check", exchange -> {
            checks.incrementAndGet();
            System.out.println("[licence] " + exchange.getRequestURI() + " -> refused");
            byte[] body = "{\"enable\":false,\"msg\":\"no licence for this app\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }
}
