/*
 * Stand-in for the dictionary web sites that the online dictionaries read (Oxford, MacMillan,
 * Merriam-Webster, dict.org's WordNet and VDict), which can't be reached here. It is an HTTP
 * server on a loopback port; useAsProxy points the JVM's standard proxy settings at it, so the
 * app's own URLs reach it unchanged. It answers by host and path, looks the word up in
 * entries.txt beside it and builds each page in the shape that the matching class reads; an
 * unknown word gets the answer that the class treats as not found.
 */
package sites;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Answers every request from the small local table in entries.txt, wrapped in fixed markup,
 * instead of each site's own content. Only words listed there are found. The Oxford origin line,
 * the dict.org banner and the VDict header and footer are fixed text.
 */
public class DictionarySites implements HttpHandler {
	/** pair ("en", "ev" or "ve") and lower-cased word to {word, part of speech, meanings} */
	private final Map<String, String[]> entries = new HashMap<String, String[]>();
	private HttpServer server;

	public DictionarySites() throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				DictionarySites.class.getResourceAsStream("entries.txt"), StandardCharsets.UTF_8));
		for (String line; (line = reader.readLine()) != null;)
			if (!line.startsWith("#") && line.trim().length() > 0) {
				String[] fields = line.split("\t");
				entries.put(fields[0] + ":" + fields[1].toLowerCase(Locale.ROOT),
						new String[] { fields[1], fields[2], fields[3] });
			}
		reader.close();
	}

	/**
	 * Starts the server on a free loopback port and sends the JVM's HTTP traffic to it.
	 */
	public static DictionarySites useAsProxy() throws IOException {
		DictionarySites sites = new DictionarySites();
		sites.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		sites.server.createContext("/", sites);
		sites.server.start();
		System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
		System.setProperty("http.proxyPort", String.valueOf(sites.server.getAddress().getPort()));
		return sites;
	}

	public void stop() {
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
		String path = uri.getPath();
		Map<String, String> params = parseForm(uri.getRawQuery());
		if ("POST".equals(exchange.getRequestMethod()))
			params.putAll(parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		String page = null;
		if ("oxforddictionaries.com".equals(host) && path.equals("/search/english/"))
			page = oxford(lookup("en", params.get("q")), params.get("q"), false);
		else if ("oxforddictionaries.com".equals(host) && path.startsWith("/definition/english/")) {
			String word = path.substring("/definition/english/".length());
			page = oxford(lookup("en", word), word, true);
		} else if ("www.macmillandictionary.com".equals(host) && path.equals("/search/british/direct/"))
			page = macmillan(lookup("en", params.get("q")));
		else if ("www.merriam-webster.com".equals(host) && path.startsWith("/dictionary/"))
			page = merriamWebster(lookup("en", path.substring("/dictionary/".length())));
		else if ("www.dict.org".equals(host) && path.equals("/bin/Dict") && "wn".equals(params.get("Database")))
			page = wordNet(lookup("en", params.get("Query")), params.get("Query"));
		else if ("m.vdict.com".equals(host) && ("1".equals(params.get("dict")) || "2".equals(params.get("dict"))))
			page = vdict("1".equals(params.get("dict")) ? "ev" : "ve", params.get("word"));
		byte[] body = (page != null ? page : "<html><body>Not Found</body></html>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		exchange.sendResponseHeaders(page != null ? 200 : 404, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Map<String, String> parseForm(String form) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		if (form != null)
			for (String pair : form.split("&")) {
				int equals = pair.indexOf('=');
				if (equals > 0)
					params.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
							URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
			}
		return params;
	}

	private String[] lookup(String pair, String word) {
		return word == null ? null : entries.get(pair + ":" + word.toLowerCase(Locale.ROOT));
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String list(String meanings, String tag) {
		StringBuilder html = new StringBuilder();
		for (String meaning : meanings.split("\\|"))
			html.append('<').append(tag).append('>').append(escape(meaning)).append("</").append(tag).append('>');
		return html.toString();
	}

	private static String page(String title, String body) {
		return "<html><head><title>" + escape(title) + "</title><script>var page = 1;</script></head><body>"
				+ body + "</body></html>";
	}

	/**
	 * The search answers an unknown word with the words that begin like it, or 404 when none do;
	 * the definition page then says noSearchResults.
	 */
	private String oxford(String[] entry, String word, boolean definitionPage) {
		if (entry == null && !definitionPage) {
			List<String> close = new ArrayList<String>();
			String start = "en:" + word.toLowerCase(Locale.ROOT).substring(0, Math.min(3, word.length()));
			for (Map.Entry<String, String[]> other : entries.entrySet())
				if (other.getKey().startsWith(start))
					close.add(other.getValue()[0]);
			return close.isEmpty() ? null : page("Oxford", "<div class=\"didYouMean\">Did you mean:<ul>"
					+ list(String.join("|", close), "li") + "</ul></div>");
		}
		if (entry == null)
			return page("Oxford", "<div class=\"entryHeader\"><h2>" + escape(word)
					+ "</h2></div><div id=\"entryPageContent\"><div id=\"noSearchResults\">No exact matches found for \""
					+ escape(word) + "\".</div></div>");
		return page(entry[0] + " - Oxford", "<div class=\"entryHeader\"><h2 class=\"pageTitle\">" + escape(entry[0])
				+ "</h2></div><div id=\"entryPageContent\"><section class=\"senseGroup\"><i>" + escape(entry[1])
				+ "</i><ol>" + list(entry[2], "li") + "</ol></section>"
				+ "<div class=\"TranslationCrossLinks\">Translate " + escape(entry[0]) + " into French</div>"
				+ "<div class=\"etymology gradientified scrollerBlock\">Origin of " + escape(entry[0])
				+ ": not known to this stand-in</div></div>");
	}

	private String macmillan(String[] entry) {
		if (entry == null)
			return null;
		StringBuilder related = new StringBuilder();
		for (Map.Entry<String, String[]> other : entries.entrySet())
			if (other.getKey().startsWith("en:") && other.getValue() != entry && other.getValue()[1].equals(entry[1]))
				related.append("<li><span class=\"BASE\">").append(escape(other.getValue()[0])).append("</span></li>");
		return page(entry[0] + " - Macmillan", "<div id=\"entryContent\"><h1><span class=\"redword\">"
				+ escape(entry[0]) + "</span> <span class=\"PRON\">/" + escape(entry[0]) + "/</span></h1>"
				+ "<div class=\"entryBody\"><i>" + escape(entry[1]) + "</i><ol>" + list(entry[2], "li") + "</ol></div>"
				+ "<div class=\"synonyms\">Synonyms and related words</div>"
				+ (related.length() > 0 ? "<div id=\"relatedentries\"><ul>" + related + "</ul></div>" : "") + "</div>");
	}

	/**
	 * The entry block ends with an advert, the node that the class drops first.
	 */
	private String merriamWebster(String[] entry) {
		if (entry == null)
			return null;
		return page(entry[0] + " - Merriam-Webster", "<div id=\"mwEntryData\"><h1>" + escape(entry[0])
				+ "</h1><i>" + escape(entry[1]) + "</i>" + list(entry[2], "p")
				+ "<script>track();</script><style>p { margin: 0 }</style>"
				+ "<a class=\"learners-link\" href=\"/learners\">Learner's definition</a>"
				+ "<a class=\"wcentral-link\" href=\"/wordcentral\">Word Central</a>"
				+ "<div class=\"see-more\">See more</div><a href=\"#\">Share</a>"
				+ "<div class=\"advert\">Advertisement</div></div>");
	}

	/**
	 * Like dict.org: a banner, the count of definitions found, then one block per definition.
	 */
	private String wordNet(String[] entry, String word) {
		String banner = "<pre>dict.org stand-in</pre>";
		if (entry == null)
			return page("dict.org", banner + "<pre>No definitions found for \"" + escape(String.valueOf(word))
					+ "\"</pre>");
		StringBuilder definition = new StringBuilder("From WordNet (r) 3.0 (2006) [wn]:\n\n  ")
				.append(escape(entry[0])).append("\n      ").append(escape(entry[1]));
		String[] meanings = entry[2].split("\\|");
		for (int i = 0; i < meanings.length; i++)
			definition.append(i == 0 ? " " : "\n           ").append(i + 1).append(": ").append(escape(meanings[i]));
		return page("dict.org", banner + "<pre>1 definition found</pre><pre>" + definition + "</pre>");
	}

	/**
	 * An unknown word gets the phanloai block with the pair's words of the same first letter.
	 */
	private String vdict(String pair, String word) {
		String[] entry = lookup(pair, word);
		String content;
		if (entry == null) {
			List<String> suggestions = new ArrayList<String>();
			for (Map.Entry<String, String[]> other : entries.entrySet())
				if (other.getKey().startsWith(pair + ":") && word != null && word.length() > 0
						&& other.getValue()[0].charAt(0) == word.charAt(0))
					suggestions.add(escape(other.getValue()[0]));
			content = "<div class=\"phanloai\">" + escape(String.valueOf(word)) + " not found. Suggestions: "
					+ String.join(", ", suggestions) + "</div>";
		} else
			content = "<div class=\"phanloai\">" + escape(entry[1]) + "</div><ul>" + list(entry[2], "li") + "</ul>"
					+ "<a href=\"/sound/" + escape(entry[0]) + "\">Listen</a><img src=\"/images/speaker.png\"/>";
		return page("VDict", "<div class=\"header\">VDict mobile</div><div class=\"menu\"><a href=\"/\">Home</a></div>"
				+ "<form id=\"frmlookup\" action=\"/\"><input name=\"word\" value=\"" + escape(String.valueOf(word))
				+ "\"/></form>" + content + "<div class=\"footer\">VDict stand-in</div>");
	}
}
