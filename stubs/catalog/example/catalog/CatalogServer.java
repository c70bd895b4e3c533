/*
 * Stand-in for the app catalog server at www.catalog.example, which can't be had here: it serves a
 * catalog file at /api/androidAppInfos.xml on this machine. The app keeps its fixed URL; point the
 * JVM at this server as its HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT).
 * Start: java stubs/catalog/example/catalog/CatalogServer.java [port] [catalog file]
 */
package example.catalog;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class CatalogServer {
	public static HttpServer start(int port, Path catalog) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/api/androidAppInfos.xml", exchange -> {
			byte[] body = Files.readAllBytes(catalog);
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		Path catalog = Paths.get(args.length > 1 ? args[1] : "stubs/catalog/androidAppInfos.xml");
		HttpServer server = start(port, catalog);
		System.out.println("catalog at http://127.0.0.1:" + server.getAddress().getPort() + "/api/androidAppInfos.xml");
	}
}
