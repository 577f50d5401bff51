package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the SDK's servers (the event and config hosts in DotProtocol, the out library's
 * delivery server): a GET whose path names a file under the folder answers with that file,
 * anything else 404. The code's hosts stay as they are: the JVM reaches this server as its HTTP
 * proxy (useAsProxy), so each request arrives with its host. Every request is recorded.
 */
public class StubServer implements AutoCloseable {
    public static final File WWW = new File("stubs/www");

    private final HttpServer server;
    private final File root;
    private final List<String> requests = new ArrayList<>();

    public StubServer(File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Points the JVM's http.proxyHost/http.proxyPort at this server. */
    public StubServer useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return this;
    }

    /** Each request so far as "host/path?query", in arrival order. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
        synchronized (this) {
            requests.add(host + uri.getPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
        }
        File file = new File(root, uri.getPath());
        boolean found = "GET".equals(exchange.getRequestMethod()) && file.isFile()
                && file.getCanonicalPath().startsWith(root.getCanonicalPath());
        byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
        // no kept-alive connections: a client must not hold one to a server that has stopped
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(found ? 200 : 404, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
