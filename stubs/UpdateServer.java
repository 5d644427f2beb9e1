/*
 * Stand-in for the update server www.cardgame.example, which can't be had here: a static HTTP file
 * server over one folder, on 127.0.0.1. GET of a path answers the file under the folder, 404 when
 * there is none. The app reaches it with no change to its code through the JVM's proxy settings
 * http.proxyHost=127.0.0.1 and http.proxyPort=PORT: requests then come with the absolute URL and
 * are served by its path.
 *
 * Run: java stubs/UpdateServer.java FOLDER PORT
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class UpdateServer {

	public static HttpServer start(final File folder, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				File file = new File(folder, exchange.getRequestURI().getPath());
				exchange.getResponseHeaders().set("Connection", "close");
				if (file.isFile()) {
					exchange.sendResponseHeaders(200, file.length());
					OutputStream out = exchange.getResponseBody();
					Files.copy(file.toPath(), out);
					out.close();
				} else {
					exchange.sendResponseHeaders(404, -1);
				}
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(new File(args[0]), Integer.parseInt(args[1]));
		System.out.println("serving " + args[0] + " on 127.0.0.1:" + args[1]);
	}
}
