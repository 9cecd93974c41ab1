/*
 * Stand-in for the payment API doc site, which can't be reached from here. It serves the small
 * pages made for it in stubs/pages: GET .../<section>.php?chapter=<c> answers
 * stubs/pages/<section>/<c>.html, other query parameters are ignored, and a missing page is a 404.
 * Start it from the project's root: java stubs/DocSite.java <port>
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class DocSite {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("Doc site stand-in on http://localhost:" + server.getAddress().getPort());
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String section = path.substring(path.lastIndexOf('/') + 1).replaceFirst("\\.php$", "");
            String chapter = null;
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                if (pair.startsWith("chapter=")) {
                    chapter = pair.substring("chapter=".length());
                }
            }
            Path page = Paths.get("stubs", "pages", section, chapter + ".html");
            if (chapter == null || !Files.isRegularFile(page)) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            byte[] body = Files.readAllBytes(page);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }
}
