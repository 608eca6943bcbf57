package com.veltanor.backend;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Stand-in for the app's own server (voting/php/*.php, voting/upload/photo/*, shin/android_version_check.php).
 * The hosts in the app's URLs are placeholders of this one server: it routes by path alone.
 */
public class BackendServer {
    private final HttpServer http;

    private BackendServer(HttpServer http) {
        this.http = http;
    }

    /** Starts on 127.0.0.1 at the given port (0: a free one). */
    public static BackendServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        BackendServer server = new BackendServer(http);
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Back to the seed data. */
    public void reset() {
    }

    public void stop() {
        http.stop(0);
    }
}
