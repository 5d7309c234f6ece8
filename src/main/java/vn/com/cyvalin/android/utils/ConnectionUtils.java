package vn.com.cyvalin.android.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class ConnectionUtils {
	/**
	 * Opens the URL with the given method and returns the response body. For POST, params are sent
	 * as a form body. Any failure is thrown with the underlying exception as its cause, so a 404
	 * arrives as a FileNotFoundException cause.
	 */
	public static InputStream OpenHttpConnection(String url, Map<String, String> params,
			String method) throws IOException {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(method);
			// Only POST sends params, which are ignored otherwise. Keys and values are UTF-8 form
			// encoded and joined by '&': {q: "a b"} gives q=a+b.
			if ("POST".equals(method) && params != null) {
				StringBuilder body = new StringBuilder();
				for (Map.Entry<String, String> param : params.entrySet()) {
					if (body.length() > 0)
						body.append('&');
					body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(param.getValue(), "UTF-8"));
				}
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(body.toString().getBytes("UTF-8"));
				out.close();
			}
			// The caller reads and closes the returned stream.
			return connection.getInputStream();
		} catch (Exception e) {
			throw new IOException("Cannot open " + url, e);
		}
	}
}
