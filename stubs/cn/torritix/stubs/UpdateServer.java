/*
 * Binds port 0, so the system picks a free port, which getVersionUrl reads back. Both handlers
 * answer 200 with a fixed body whatever the method or query, and close() stops without delay.
 */
package cn.torritix.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the update server: HTTP on loopback serving the version file
 * /version.json, {"version":…,"url":"wifi.apk"}, and the APK file /wifi.apk.
 */
public class UpdateServer implements Closeable {
	private final HttpServer server;

	public UpdateServer(int version, final byte[] apk) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		final byte[] versionFile = ("{\"version\":" + version + ",\"url\":\"wifi.apk\"}")
				.getBytes(StandardCharsets.UTF_8);
		server.createContext("/version.json", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				send(exchange, "application/json", versionFile);
			}
		});
		server.createContext("/wifi.apk", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				send(exchange, "application/vnd.android.package-archive", apk);
			}
		});
		server.start();
	}

	/** The address of the version file, for UpdateManager.UPDATE_URL. */
	public String getVersionUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/version.json";
	}

	private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
