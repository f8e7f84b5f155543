/*
 * STAND-IN: the maker's servers (update strategy, pay orders, login validation, ad images) can't be had here.
 * This is one small local HTTP server on the JDK's com.sun.net.httpserver, on a loopback port, to which each
 * stand-in service adds its paths. Tests and runs start it and point the SDK's hosts at url().
 */
package local.server;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class LocalServer {
    private final HttpServer server;

    public LocalServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.start();
    }

    /** Serves the given path (and all below it) with the handler. */
    public LocalServer handle(String path, HttpHandler handler) {
        server.createContext(path, handler);
        return this;
    }

    /** The base URL, with no trailing slash. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
