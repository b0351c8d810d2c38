/*
 * Serves HTTP on a free local port for tests and records every request. The handler thread fills
 * the request queue and reads status and response. The test thread sets those fields, builds
 * addresses with url and reads requests in arrival order with take; close stops the server.
 */
package testsupport;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A local HTTP server on 127.0.0.1 for the tests: it keeps each request and answers every one with
 * the status and body set here.
 */
public class LocalHttpServer implements AutoCloseable {
    public static class Request {
        public String method;
        public String path;
        public com.sun.net.httpserver.Headers headers;
        public byte[] body;
    }

    private final HttpServer server;
    /**
     * Filled on the server's handler thread and drained on the test thread, so a blocking
     * thread-safe queue is used.
     */
    private final LinkedBlockingQueue<Request> requests = new LinkedBlockingQueue<>();
    public volatile int status = 200;
    /**
     * Volatile, so a value the test sets is seen by the handler thread on the next request.
     */
    public volatile byte[] response = "ok".getBytes();

    public LocalHttpServer() throws IOException {
        // Port 0 lets the system pick a free port; a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Request request = new Request();
            request.method = exchange.getRequestMethod();
            request.path = exchange.getRequestURI().getPath();
            request.headers = exchange.getRequestHeaders();
            request.body = exchange.getRequestBody().readAllBytes();
            // Queued before the answer is sent, so take can return before the client has its
            // response.
            requests.add(request);
            // -1 tells HttpServer there is no body; otherwise the exact length is sent.
            exchange.sendResponseHeaders(status, response.length == 0 ? -1 : response.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(response);
            }
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** The next request, or null after five seconds. */
    public Request take() throws InterruptedException {
        return requests.poll(5, TimeUnit.SECONDS);
    }

    public int pendingRequests() {
        return requests.size();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
