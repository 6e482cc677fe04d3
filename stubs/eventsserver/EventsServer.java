/*
 * Stand-in for the events server that the event managers post to: a small HTTP server on
 * 127.0.0.1 that takes each POST, keeps and prints its body and answers 200.
 */
package eventsserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class EventsServer {
    private final HttpServer mServer;
    private final List<String> mBodies = new ArrayList<>();

    /** Starts the server on a free port of 127.0.0.1. */
    public EventsServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", exchange -> {
            if ("POST".equals(exchange.getRequestMethod())) {
                try (InputStream in = exchange.getRequestBody()) {
                    String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    System.out.println("Events server received: " + body);
                    synchronized (mBodies) {
                        mBodies.add(body);
                        mBodies.notifyAll();
                    }
                }
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        mServer.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    /** @return the bodies received so far, in order. */
    public List<String> getBodies() {
        synchronized (mBodies) {
            return new ArrayList<>(mBodies);
        }
    }

    /** Waits up to the timeout for the count of received bodies to reach count. */
    public List<String> awaitBodies(int count, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (mBodies) {
            while (mBodies.size() < count && System.currentTimeMillis() < end) {
                mBodies.wait(Math.max(1, end - System.currentTimeMillis()));
            }
            return new ArrayList<>(mBodies);
        }
    }

    public void stop() {
        mServer.stop(0);
    }
}
