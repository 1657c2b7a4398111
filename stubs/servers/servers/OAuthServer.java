// Stands in for Twitter's OAuth endpoints for the tests, written for this project: a JDK HttpServer
// on 127.0.0.1 (free port). A POST to REQUEST_TOKEN_PATH that carries an oauth_callback gets the
// request token "rt-<oauth_nonce>" (secret "rs-<oauth_nonce>") with oauth_callback_confirmed=true.
// A POST to ACCESS_TOKEN_PATH whose OAuth parameters (Authorization header, or the form body where
// twitter4j puts oauth_verifier) name a request token this server issued and carry an
// oauth_verifier gets the access token "<requestToken>-<verifier>" (secret
// "<requestSecret>-<verifier>"), user_id 42 and screen_name "tester"; anything else 401.
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class OAuthServer implements AutoCloseable
{
	public static final String REQUEST_TOKEN_PATH = "/oauth/request_token";
	public static final String ACCESS_TOKEN_PATH = "/oauth/access_token";

	private final Map<String, String> m_requestTokens = new ConcurrentHashMap<String, String>();
	private final List<String> m_accessTokens = new ArrayList<String>();
	private final HttpServer m_server;

	public OAuthServer() throws IOException
	{
		m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		m_server.createContext(REQUEST_TOKEN_PATH, this::handleRequestToken);
		m_server.createContext(ACCESS_TOKEN_PATH, this::handleAccessToken);
		m_server.start();
	}

	public String url(String path)
	{
		return "http://127.0.0.1:" + m_server.getAddress().getPort() + path;
	}

	/** The access tokens granted so far, oldest first. */
	public List<String> accessTokens()
	{
		synchronized (m_accessTokens)
		{
			return new ArrayList<String>(m_accessTokens);
		}
	}

	private static Map<String, String> oauthParameters(HttpExchange exchange) throws IOException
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
		return oauth;
	}

	private void handleRequestToken(HttpExchange exchange) throws IOException
	{
		Map<String, String> oauth = oauthParameters(exchange);
		String nonce = oauth.get("oauth_nonce");
		// oauth_signature and the consumer key are never checked; Twitter rejects a request whose
		// signature does not verify.
		boolean ok = "POST".equals(exchange.getRequestMethod()) && oauth.containsKey("oauth_callback") && nonce != null;
		if (ok)
		{
			m_requestTokens.put("rt-" + nonce, "rs-" + nonce);
		}
		answer(exchange, ok, "oauth_token=rt-" + nonce + "&oauth_token_secret=rs-" + nonce + "&oauth_callback_confirmed=true");
	}

	private void handleAccessToken(HttpExchange exchange) throws IOException
	{
		Map<String, String> oauth = oauthParameters(exchange);
		String token = oauth.get("oauth_token"), verifier = oauth.get("oauth_verifier");
		String secret = (token == null) ? null : m_requestTokens.get(token);
		// Any non-empty verifier is taken, and the request token stays usable afterwards; Twitter
		// checks the verifier and accepts each request token once.
		boolean ok = "POST".equals(exchange.getRequestMethod()) && secret != null && verifier != null && !verifier.isEmpty();
		if (ok)
		{
			synchronized (m_accessTokens)
			{
				m_accessTokens.add(token + "-" + verifier);
			}
		}
		answer(exchange, ok, "oauth_token=" + token + "-" + verifier + "&oauth_token_secret=" + secret + "-" + verifier
				+ "&user_id=42&screen_name=tester");
	}

	private static void answer(HttpExchange exchange, boolean ok, String body) throws IOException
	{
		byte[] bytes = (ok ? body : "invalid request").getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(ok ? 200 : 401, bytes.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(bytes);
		}
	}

	@Override
	public void close()
	{
		m_server.stop(0);
	}
}
