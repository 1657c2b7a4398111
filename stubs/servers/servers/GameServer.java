// Stands in for the game's server for the tests: an HTTP server on 127.0.0.1 (a free port) that
// answers a GET with its query string and a POST with its body, so a test sees what reached it.
// Asked through the query or body: status=N answers with that status; gzip=1 gzips the body
// (Content-Encoding: gzip) when the request sent Accept-Encoding: gzip; big=N pads the body with
// N more bytes of 'x' (to make several read chunks).
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

public final class GameServer implements AutoCloseable {
	private final HttpServer server;

	public GameServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::answer);
		server.start();
	}

	/** The address of a path on this server, e.g. url("/api"). */
	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	@Override
	public void close() {
		server.stop(0);
	}

	private void answer(HttpExchange ex) throws IOException {
		String query = ex.getRequestURI().getRawQuery();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String echo = "POST".equals(ex.getRequestMethod()) ? body : String.valueOf(query);
		String asked = "&" + query + "&" + body + "&";
		byte[] out = (echo + "x".repeat(param(asked, "big", 0))).getBytes(StandardCharsets.UTF_8);
		String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
		if (param(asked, "gzip", 0) == 1 && accept != null && accept.contains("gzip")) {
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
				gz.write(out);
			}
			out = zipped.toByteArray();
			ex.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		ex.sendResponseHeaders(param(asked, "status", 200), out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private static int param(String asked, String name, int missing) {
		int at = asked.indexOf("&" + name + "=");
		if (at < 0)
			return missing;
		String rest = asked.substring(at + name.length() + 2);
		return Integer.parseInt(rest.substring(0, rest.indexOf('&')));
	}
}
