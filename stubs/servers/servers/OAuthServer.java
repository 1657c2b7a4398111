// Stands in for Twitter's OAuth access-token endpoint for the tests, written for this project: a
// JDK HttpServer on 127.0.0.1 (free port). A POST to ACCESS_TOKEN_PATH whose OAuth parameters
// (Authorization header, or the form body where twitter4j puts oauth_verifier) name a request
// token the test issued and carry an oauth_verifier gets the access token "<requestToken>-<verifier>"
// (secret "<requestSecret>-<verifier>"), user_id 42 and screen_name "tester"; anything else 401.
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class OAuthServer implements AutoCloseable
{
	public static final String ACCESS_TOKEN_PATH = "/oauth/access_token";

	private final Map<String, String> m_requestTokens = new ConcurrentHashMap<String, String>();
	private final HttpServer m_server;

	public OAuthServer() throws IOException
	{
		m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		m_server.createContext(ACCESS_TOKEN_PATH, this::handle);
		m_server.start();
	}

	/** The test tells the server a request token (and its secret) that it issued. */
	public void issue(String requestToken, String secret)
	{
		m_requestTokens.put(requestToken, secret);
	}

	public String url(String path)
	{
		return "http://127.0.0.1:" + m_server.getAddress().getPort() + path;
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		String params = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		if (header != null && header.startsWith("OAuth "))
		{
			params = header.substring(6).replace("\"", "").replace(',', '&') + "&" + params;
		}
		Map<String, String> oauth = new HashMap<String, String>();
		for (String part : params.split("&"))
		{
			String[] kv = part.trim().split("=", 2);
			if (kv.length == 2)
			{
				oauth.putIfAbsent(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
			}
		}
		String token = oauth.get("oauth_token"), verifier = oauth.get("oauth_verifier");
		String secret = (token == null) ? null : m_requestTokens.get(token);
		boolean ok = "POST".equals(exchange.getRequestMethod()) && secret != null && verifier != null && !verifier.isEmpty();
		byte[] body = (ok ? "oauth_token=" + token + "-" + verifier + "&oauth_token_secret=" + secret + "-" + verifier
				+ "&user_id=42&screen_name=tester" : "invalid request token or verifier").getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(ok ? 200 : 401, body.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(body);
		}
	}

	@Override
	public void close()
	{
		m_server.stop(0);
	}
}
