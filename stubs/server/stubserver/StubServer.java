/*
 * Stand-in for the maker's servers, which can't be reached from here: serves the files under
 * stubs/server/data (ad data, remote config, the app-bar list and its icons) and answers the log
 * calls: /log/reg gives a new phone id each time, /log/vmallpass answers OK. It only listens on
 * loopback. Start it from the project's root with
 *     java stubs/server/stubserver/StubServer.java [port] [data folder]
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class StubServer {
	public static final int DEFAULT_PORT = 18765;

	// Every request received, as path?query, oldest first.
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	final Path dataDir;
	HttpServer server;

	public StubServer(Path dataDir) {
		this.dataDir = dataDir.toAbsolutePath().normalize();
	}

	public void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String query = ex.getRequestURI().getRawQuery();
		requests.add(query == null ? path : path + "?" + query);
		if (path.equals("/log/reg")) {
			send(ex, 200, UUID.randomUUID().toString().replace("-", "").getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("/log/vmallpass")) {
			send(ex, 200, "OK".getBytes(StandardCharsets.UTF_8));
		} else {
			Path file = dataDir.resolve(path.substring(1)).normalize();
			if (file.startsWith(dataDir) && Files.isRegularFile(file))
				send(ex, 200, Files.readAllBytes(file));
			else
				send(ex, 404, new byte[0]);
		}
	}

	static void send(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		Path dir = Paths.get(args.length > 1 ? args[1] : "stubs/server/data");
		new StubServer(dir).start(port);
		System.out.println("Stand-in server on http://127.0.0.1:" + port + "/ serving " + dir);
	}
}
