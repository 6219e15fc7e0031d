/*
 * Stand-in for the banner server http://banners.example, which can't be had here: a small HTTP
 * server on 127.0.0.1 and a free port that serves the files under stubs/banners (the page at
 * /content/ and its logo). start() points the JVM's proxy settings at it, so the app's own URL
 * reaches it through HttpURLConnection, as jsoup and Picasso use it.
 */
package banners;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;

public class BannerServer {

    public static final File ROOT = new File("stubs/banners");

    public static HttpServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                File file = new File(ROOT, path.endsWith("/") ? path + "index.html" : path);
                if (file.isFile()) {
                    byte[] body = Files.readAllBytes(file.toPath());
                    exchange.getResponseHeaders().set("Content-Type",
                            URLConnection.guessContentTypeFromName(file.getName()));
                    exchange.sendResponseHeaders(200, body.length);
                    exchange.getResponseBody().write(body);
                } else {
                    exchange.sendResponseHeaders(404, -1);
                }
                exchange.close();
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return server;
    }
}
